/*
 * Shows a grid of image thumbnails in which images can be picked, with an optional camera tile at
 * position 0. getView binds each cell through a view holder, and bindItem loads the thumbnail
 * through BitmapCache and wires the checkbox. The checkbox handler keeps each item's isSelected
 * flag, selectedCount and selectedPaths in step. It caps the total at
 * ImageGirdActivity.maxSelectCount, counting paths already in Bimp.imagePaths, and reports count
 * changes through TextCallback. Messages go to the supplied Handler when the camera tile is tapped
 * or the cap is hit.
 */
package com.altavio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altavio.R;
import com.altavio.activitys.BitmapCache;
import com.altavio.activitys.ImageGirdActivity;
import com.altavio.activitys.PhotoActivity;
import com.altavio.models.ImageItem;
import com.altavio.utils.Bimp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
    TextCallback textCallback = null;
    final String tag = getClass().getSimpleName();
    List<ImageItem> items;
    public Map<String, String> selectedPaths = new HashMap<String, String>();
    int selectedCount = 0;
    Activity activity;
    Handler handler;

    /**
     * Cells are recycled, so a load can finish after its view has been rebound to another image.
     * The bitmap is applied only when the first extra parameter equals the view's current tag,
     * which getView sets to the item's imagePath; otherwise the result is dropped and logged.
     */
    BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            if (view != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) view.getTag())) {
                    view.setImageBitmap(bitmap);
                } else {
                    Log.e(tag, "callback, bmp not match");
                }
            } else {
                Log.e(tag, "callback, bmp null");
            }
        }
    };
    BitmapCache bitmapCache;

    /**
     * The Handler is stored after setItems, and it receives message 222 from the camera tile and
     * message 0 when the cap is reached.
     */
    public ImageGridAdapter(Activity activity, List<ImageItem> items, Handler handler) {
        bitmapCache = new BitmapCache();
        this.activity = activity;
        setItems(items);
        this.handler = handler;

    }


    private boolean showCamera = false;

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * A null or empty list is replaced with a new empty list, so items is never null after
     * construction.
     */
    public void setItems(List<ImageItem> items) {
        if (items == null || items.size() <= 0) {
            this.items = new ArrayList<ImageItem>();
        } else {
            this.items = items;
        }
    }


    /**
     * 回调接口
     */
    public interface TextCallback {
        void onCountChanged(int count);
    }

    public void setTextCallback(TextCallback listener) {
        textCallback = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(activity, R.layout.item_image_grid, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_photo);
            holder.checkedLayout = (LinearLayout) convertView.findViewById(R.id.ll_checked);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = items.get(position);
        holder.thumbnail.setTag(item.imagePath);
        // Any exception while binding is printed and swallowed, and the partly bound view is still
        // returned.
        try {
            if (position == 0) {
                if (showCamera) {
                    // The camera branch hides the checkbox and the checked layout. The other
                    // branches make the checkbox visible again, and bindItem restores the checked
                    // layout, so a recycled camera cell shows normally when reused.
                    holder.checkedLayout.setVisibility(View.GONE);
                    holder.thumbnail.setImageResource(R.drawable.tk_photo);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.thumbnail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(222);
                        }
                    });
                } else {
                    holder.thumbnail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PhotoActivity.class);
                            intent.putExtra("ID", position);
                            intent.putExtra("canDetel", false);
                            intent.putExtra("path", item.imagePath);
                            activity.startActivity(intent);

                        }
                    });
                    holder.checkBox.setVisibility(View.VISIBLE);
                    bindItem(holder, item, position);
                }

            } else {
                holder.thumbnail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PhotoActivity.class);
                        intent.putExtra("ID", position);
                        intent.putExtra("canDetel", false);
                        intent.putExtra("path", item.imagePath);
                        activity.startActivity(intent);

                    }
                });

                holder.checkBox.setVisibility(View.VISIBLE);
                bindItem(holder, item, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Cached in each inflated cell's tag so that a recycled convertView skips the findViewById
     * lookups.
     */
    class Holder {
        private ImageView thumbnail;
        CheckBox checkBox;
        private LinearLayout checkedLayout;
    }


    /**
     * Sets the checkbox from item.isSelected on every bind, because a recycled checkbox may still
     * show the previous item's state.
     */
    private void bindItem(final Holder holder, final ImageItem item, final int position) {
        holder.checkedLayout.setVisibility(View.VISIBLE);
        bitmapCache.loadBitmap(holder.thumbnail, item.thumbnailPath, item.imagePath, imageCallback);
        if (item.isSelected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = items.get(position).imagePath;
                // The cap counts images already in Bimp.imagePaths plus those picked here. For
                // example, with a cap of 9, 7 existing paths and selectedCount 1, 8 < 9, so the
                // item toggles and the count becomes 2. The next tap on an unselected item then
                // gives 9 >= 9 and falls into the branch below.
                if (Bimp.imagePaths.size() + selectedCount < ImageGirdActivity.maxSelectCount) {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        holder.checkBox.setChecked(true);
                        selectedCount++;
                        if (textCallback != null) {
                            textCallback.onCountChanged(selectedCount);
                        }
                        // selectedPaths maps each path to itself and works as a set of the chosen
                        // paths.
                        selectedPaths.put(path, path);
                    } else if (!item.isSelected) {
                        holder.checkBox.setChecked(false);
                        selectedCount--;

                        if (textCallback != null) {
                            textCallback.onCountChanged(selectedCount);
                        }

                        selectedPaths.remove(path);
                    }
                } else if (Bimp.imagePaths.size() + selectedCount >= ImageGirdActivity.maxSelectCount) {
                    // At the cap, tapping a selected item still deselects it. Tapping an
                    // unselected one forces the checkbox back off, undoing the widget's own
                    // toggle, and sends message 0 instead of selecting.
                    if (item.isSelected) {
                        item.isSelected = item.isSelected ? false : true;
                        holder.checkBox.setChecked(false);
                        selectedCount--;
                        if (textCallback != null) {
                            textCallback.onCountChanged(selectedCount);
                        }
                        selectedPaths.remove(path);
                    } else {
                        holder.checkBox.setChecked(false);
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

}
