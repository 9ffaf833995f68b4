/*
 * Shows a grid of media thumbnails for MediaActivity and sends taps back to it. Each bind compares
 * the item's URI with the activity's current fileUri to mark the selected entry. When the last
 * position is bound, the adapter asks the activity for more URIs while it reports that more exist.
 * Images get a click on the thumbnail that changes the main image. Other media types show an
 * overlay whose click opens the video view. Thumbnails load through Glide, and when a thumbnail is
 * ready the rounded background and the selection margin are applied.
 */
package com.mirabex.tunekast3.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MediaActivity;
import com.mirabex.tunekast3.models.MediaModel;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class MediaLibraryAdapter extends RecyclerView.Adapter<MediaLibraryAdapter.ViewHolder> {

    /**
     * Supplies the current file URI, the paging calls and the two view-changing actions used in
     * onBindViewHolder.
     */
    private MediaActivity mediaActivity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        private final ImageView overlayView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageview);

            overlayView = view.findViewById(R.id.imageoverlay);

            // Clipping to the outline makes the rounded background set in onResourceReady also
            // round the image corners.
            imageView.setClipToOutline(true);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public ImageView getOverlayView() {
            return overlayView;
        }
    }

    /**
     * The list given to the constructor is kept by reference, so items the activity appends to it
     * are the ones bound here.
     */
    private ArrayList<MediaModel> localDataSet;

    public MediaLibraryAdapter(ArrayList<MediaModel> dataSet, MediaActivity mediaActivity) {
        localDataSet = dataSet;

        this.mediaActivity = mediaActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The selection flag is computed at bind time, so a change of fileUri only shows once the
        // item is bound again.
        boolean checked = localDataSet.get(position).getUri().equals(mediaActivity.fileUri);

        // Binding the last position starts the next page: with 30 items, binding position 29 calls
        // getNextUris when nextUrisExist is true.
        if (position == getItemCount() - 1 && mediaActivity.nextUrisExist()) {
            mediaActivity.getNextUris();
        }
        Uri uri = localDataSet.get(position).getUri();

        // Items without a URI or path get no listeners and no image load.
        if (uri != null && uri.getPath() != null) {

            // An image gets a click on the image itself and hides the overlay; other types are
            // opened through the overlay.
            if (localDataSet.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                viewHolder.getOverlayView().setVisibility(View.GONE);
                viewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaActivity.changeMainImage(localDataSet.get(position).getUri());
                    }
                });
            } else {
                viewHolder.getOverlayView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaActivity.changeVideoView(localDataSet.get(position).getUri());
                    }
                });
                // Every non-image holder makes the overlay visible again, because a recycled
                // holder may have hidden it while showing an image.
                viewHolder.getOverlayView().setVisibility(View.VISIBLE);
            }


            // Caches both source and decoded data on disk, and shows a thumbnail at a third of the
            // size before the full center-cropped image.
            Glide
                    .with(viewHolder.imageView)
                    .load(localDataSet.get(position).getUri())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.33f)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, so the placeholder
                            // stays shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            viewHolder.imageView.setImageDrawable(resource);
                            // The rounded background is set only after a successful load, so the
                            // outline clipping applies once the image is shown.
                            viewHolder.imageView.setBackground(mediaActivity.getDrawable(R.drawable.media_library_rounded_borfer));

                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)viewHolder.imageView.getLayoutParams();

                            int margin = 0;

                            // Only the selected item gets a 4 dp margin; others get zero, which
                            // clears any margin a recycled holder kept from an earlier selected
                            // item.
                            if (checked) {
                                margin = (int) UiCalculations.dpToPx(4, mediaActivity);
                            }


                            params.setMargins(margin, margin, margin, margin);

                            viewHolder.imageView.setLayoutParams(params);
                            // Returning false lets Glide also deliver the drawable to the view
                            // itself.
                            return false;
                        }
                    })
                    .placeholder(R.drawable.loading)
                    .into(viewHolder.imageView);
        }

    }

    @Override
    public int getItemCount() {
        // Paging in onBindViewHolder depends on this count: the last bound position is the size
        // minus one.
        return localDataSet.size();
    }
}
