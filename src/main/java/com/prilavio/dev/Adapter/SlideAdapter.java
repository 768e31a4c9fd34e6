/*
 * Backs an auto image slider with a list of SliderItem, showing each item's name and description.
 * The list starts empty, so the count is zero until renewItems or addItem. Callers can replace the
 * list or add and remove single items, and every change calls notifyDataSetChanged so the slider
 * redraws.
 */
package com.prilavio.dev.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavio.dev.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlideAdapter extends SliderViewAdapter<SlideAdapter.SliderAdapterVH> {

    private final Context context;
    private List<SliderItem> mSliderItems = new ArrayList<>();

    public SlideAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addItem and deleteItem change
     * that list, which must therefore allow changes.
     */
    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * A position outside the list makes remove throw IndexOutOfBoundsException before any notify
     * happens.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the layout params of the slide's root element are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_slider_ly, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {

        SliderItem sliderItem = mSliderItems.get(position);

        viewHolder.textViewName.setText(sliderItem.getName());
        viewHolder.textViewDescription.setText(sliderItem.getDescription());

        // The listener does nothing when the slide is clicked.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getCount() {

        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    /**
     * Keeps its own itemView reference along with the two text fields of the slide.
     */
    class SliderAdapterVH extends ViewHolder {

        View itemView;
        TextView textViewName, textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.tv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider_detail);
            this.itemView = itemView;
        }
    }

}
