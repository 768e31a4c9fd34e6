/*
 * A plain user record that maps one entry under the database's Users node, with public fields plus
 * matching getters and setters. ProfileFragment and UpgradeFragment build it from a snapshot
 * through getValue(User.class), and ReferenceFragment does the same for each referred user. Its
 * natural order sorts by coin balance, highest first.
 */
package com.prilavio.dev.Data;

public class User implements Comparable<User>{

    public String fullName, userName, email, refCode, myRefCode;
    public long cokuCoin;
    public int miningSpeed;
    public Object registerDate;


    /**
     * The empty constructor is what Firebase's getValue(User.class) needs to create the object
     * before it fills the fields from the snapshot.
     */
    public User() {
    }

    public User(String fullName, String userName, String email, long cokuCoin, int miningSpeed, Object registerDate, String refCode, String myRefCode) {
        this.fullName = fullName;
        this.userName = userName;
        this.email = email;
        this.cokuCoin = cokuCoin;
        this.miningSpeed = miningSpeed;
        this.registerDate = registerDate;
        this.refCode = refCode;
        this.myRefCode = myRefCode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getCokuCoin() {
        return cokuCoin;
    }

    public void setCokuCoin(long cokuCoin) {
        this.cokuCoin = cokuCoin;
    }

    public int getMiningSpeed() {
        return miningSpeed;
    }

    public void setMiningSpeed(int miningSpeed) {
        this.miningSpeed = miningSpeed;
    }

    public Object getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Object registerDate) {
        this.registerDate = registerDate;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getMyRefCode() {
        return myRefCode;
    }

    public void setMyRefCode(String myRefCode) {
        this.myRefCode = myRefCode;
    }

    @Override
    public int compareTo(User u) {
        // The arguments are swapped so that the order is descending: with this at 50 and u at 80,
        // Long.compare(80, 50) gives 1, so this user sorts after the richer one.
        return Long.compare(u.cokuCoin, cokuCoin);
    }
}
