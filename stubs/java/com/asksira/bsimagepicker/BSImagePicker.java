// Stand-in for the BSImagePicker library (com.asksira.bsimagepicker), which no registry here serves: a dialog
// with a grid of the device's pictures (MediaStore, newest first). Each tile is drawn by the host's
// ImageLoaderDelegate; tapping one hands its content Uri and the picker's tag to the host's
// OnSingleImageSelectedListener and closes the dialog. The host is the parent fragment or else the activity.
// The code always hides the camera tile, so there is none.
package com.asksira.bsimagepicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BSImagePicker extends DialogFragment {
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    /**
     * Never called in this stub, which has no multi-select mode; the library hands the chosen Uris
     * to this listener when multi-select is on.
     */
    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(File imageFile, ImageView ivImage);
    }

    private static final String ARG_PROVIDER_AUTHORITY = "providerAuthority";
    private static final String ARG_TAG = "tag";
    private static final int COLUMNS = 3;

    public static class Builder {
        private final String providerAuthority;
        private String tag;

        /** providerAuthority names the FileProvider that a camera tile would use. */
        public Builder(String providerAuthority) {
            // Stored but never read, since this stub never opens the camera; the library uses the
            // authority to share the photo file the camera tile takes.
            this.providerAuthority = providerAuthority;
        }

        /**
         * Does nothing here because this stub never shows a camera tile; the library's grid starts
         * with a camera tile unless this is called.
         */
        public Builder hideCameraTile() {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public BSImagePicker build() {
            Bundle args = new Bundle();
            args.putString(ARG_PROVIDER_AUTHORITY, providerAuthority);
            args.putString(ARG_TAG, tag);
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }
    }

    private static final class Image {
        final Uri uri;
        final File file;

        Image(Uri uri, File file) {
            this.uri = uri;
            this.file = file;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        final List<Image> images = queryImages(context);
        if (images.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText("No pictures");
            int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
            empty.setPadding(pad, pad, pad, pad);
            return empty;
        }
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        final int side = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView tile = new ImageView(parent.getContext());
                tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                return new RecyclerView.ViewHolder(tile) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final Image image = images.get(position);
                ImageLoaderDelegate loader = host(ImageLoaderDelegate.class);
                if (loader != null) {
                    loader.loadImage(image.file, (ImageView) holder.itemView);
                }
                holder.itemView.setOnClickListener(v -> {
                    OnSingleImageSelectedListener listener = host(OnSingleImageSelectedListener.class);
                    if (listener != null) {
                        listener.onSingleImageSelected(image.uri, requireArguments().getString(ARG_TAG));
                    }
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        return grid;
    }

    private <T> T host(Class<T> type) {
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    @SuppressWarnings("deprecation")
    private static List<Image> queryImages(Context context) {
        List<Image> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                String path = c.getString(1);
                images.add(new Image(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                        path == null ? null : new File(path)));
            }
        } catch (SecurityException noPermission) {
            // without the storage permission the grid stays empty
        }
        return images;
    }
}
