/*
 * Fills a bottom bar with one equal-width image button per menu item. onCreateViewHolder splits
 * the parent's measured width evenly among the items. onBindViewHolder gives each button a click
 * listener that sends the item as a local menu-click broadcast, using the same action and extra
 * keys that MenuController.sendClick uses. It then loads the button's normal and pressed images on
 * a worker thread and posts them back to the view. Only once the normal image has loaded does the
 * button get a touch listener that swaps between the two images.
 */
package com.mirabex.tunekast3.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.optimization.SimpleTrimDrawable;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.utils.RunnableWithParams;

import java.util.ArrayList;

public class BottomButtosAdapter extends RecyclerView.Adapter<BottomButtosAdapter.BottomButtonsViewHolder> {

    /**
     * Items shown by adapter position; a null list counts as empty in getItemCount.
     */
    private ArrayList<MenuItem> items;

    /**
     * Used with imageDecoder for both the enabled and the focus image of every button.
     */
    private ImageLoader imageLoader;

    private ImageDecoder imageDecoder;

    public BottomButtosAdapter(ArrayList<MenuItem> items, ImageLoader imageLoader,
                               ImageDecoder imageDecoder) {
        this.items = items;
        this.imageLoader = imageLoader;
        this.imageDecoder = imageDecoder;
    }


    @Override
    public BottomButtonsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_bar_button, parent, false);



        // The check comes before the width division below, so an empty list never divides by zero.
        if (getItemCount() == 0) {
            return null;
        }

        // Each button gets an equal integer share of the parent width: 1000 px over 4 items gives
        // 250 px, and 1000 px over 3 gives 333 px, leaving 1 px unused.
        int widht = parent.getMeasuredWidth() / getItemCount();

        // Only the width is fixed; the height follows the button layout's content.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(widht, ViewGroup.LayoutParams.WRAP_CONTENT);

        v.setLayoutParams(params);
        return new BottomButtonsViewHolder(v);

    }

    @Override
    public void onBindViewHolder(BottomButtonsViewHolder holder, int position) {
        MenuItem item = items.get(position);

        // A click broadcasts the item's name, next-screen URL and title, source URL and view type,
        // so receivers can open the item without access to this adapter.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(MenuController.ACTION_MENU_ITEM_CLICKED);
                intent.putExtra(MenuController.EXTRAS_MENU_ITEM, item.getName());
                intent.putExtra("nxt_scrn_url", item.getNextScreenUrl());
                intent.putExtra("nxt_scrn_title", item.getNextScreenTitle());
                intent.putExtra("src_url", item.getSrcUrl());
                intent.putExtra("view_type", item.getViewType());
                // The app reference and analytics event extras are added only when the item has
                // them, so receivers must allow for their absence.
                if (item.getAppRefName() != null) {
                    intent.putExtra(MenuController.EXTRA_APP_REF_NAME, item.getAppRefName());
                }

                if (item.getEventName().supported()) {
                    intent.putExtra(MenuController.EXTRA_ANALYTIC_EVENT, item.getEventName().getAnalyticsEventName());
                }

                // Only receivers registered through LocalBroadcastManager in this process get the
                // broadcast.
                LocalBroadcastManager.getInstance(holder.imageView.getContext()).sendBroadcast(intent);

            }
        });

        // Image loading runs off the main thread; each bind starts a new thread. The view is tagged
        // with its item, so a recycled holder takes no drawables or touch handling from an earlier
        // item.
        holder.imageView.setTag(item);
        holder.imageView.setOnTouchListener(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The enabled image is cached under the item name plus "_enabled", with the item's
                // enable URL and MD5 value.
                Drawable loadedDrawable = SimpleTrimDrawable.loadSimpleTrimDrawable(holder.imageView.getContext(),
                        item.getEnableUrl(), item.getName() + "_enabled", item.getEnableMd5(), imageLoader, imageDecoder);

                // The focus image is cached under its own "_focus" name.
                Drawable focusDrawable = SimpleTrimDrawable.loadSimpleTrimDrawable(holder.imageView.getContext(),
                        item.getFocusUrl(), item.getName() + "_focus", item.getFocusMd5(), imageLoader, imageDecoder);

                // If the enabled image does not load, nothing is posted and the button gets no
                // touch listener, so it keeps the state set earlier in this bind.
                if (loadedDrawable != null) {
                    // View updates are posted to the view, which runs them on the main thread once
                    // it is attached, because this code runs on the worker thread.
                    holder.imageView.post(new RunnableWithParams<Drawable>(loadedDrawable) {
                        @Override
                        public void run() {
                            // A holder rebound to a newer item before this runs has a different
                            // tag, so the late result is dropped.
                            if (holder.imageView.getTag() != item) {
                                return;
                            }
                            holder.imageView.setImageDrawable(loadedDrawable);

                            holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    // While pressed or moving the focus image is shown and the
                                    // event is consumed; any other action restores the normal
                                    // image, and a release fires the click.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                        holder.imageView.setImageDrawable(focusDrawable);
                                        // Consuming ACTION_DOWN keeps the view from detecting its
                                        // own click, so the release below calls the click listener
                                        // directly.
                                        return true;
                                    } else {
                                        holder.imageView.setImageDrawable(loadedDrawable);
                                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                            holder.imageView.callOnClick();
                                        }
                                        return false;
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }).start();




    }

    @Override
    public int getItemCount() {
        // A null list gives zero, which also makes onCreateViewHolder skip the width division.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Holds the single image view that shows both images and receives the click and touch
     * listeners.
     */
    public static class BottomButtonsViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BottomButtonsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bottom_bar_image_view);
        }
    }
}
