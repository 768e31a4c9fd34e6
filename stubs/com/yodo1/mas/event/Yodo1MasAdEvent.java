// Stand-in for the Yodo1 MAS ad event handed to listeners; carries nothing.
package com.yodo1.mas.event;

public class Yodo1MasAdEvent {
}
