/*
 * Binds favorite videos to list rows and offers per-row actions through an options dialog. Each
 * row bind first copies the matching video's state from the main activity's list, then fills the
 * text views, the cache badge and a thumbnail fetched by video id. The option button opens a
 * dialog whose choices change the stored favorites or the cached file, then send broadcast intents
 * so other components can refresh. removeItem and moveItem let a drag or swipe caller edit the
 * list, and moveItem rewrites the stored favorite order so it matches the list order.
 */
package com.elsalia.video.search.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsalia.video.search.R;
import com.elsalia.video.search.VideosMainActivity;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.TimeUtils;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used for inflating, dialogs, broadcasts and toasts. It is also cast to the main activity on
     * every row bind, so any other kind of context fails at the first bind.
     */
    private Context context;

    /**
     * Null until setVideos is called. getCount treats null as empty, but getItem, getView and the
     * edit methods index into it directly. The caller's list is held by reference, so removeItem
     * and moveItem change that list too.
     */
    private List<VideoYoutube> videos = null;

    private ImageLoader imageLoader;

    private FavoritesManager videoStore;

    /**
     * Read from the download setting once, in the constructor, so a later change to that setting
     * affects the badge only in adapters created afterwards.
     */
    private boolean useCache = true;

    private AlertDialog.Builder dialogBuilder;

    /**
     * The dialog currently on screen. It is kept so that opening another dialog, or picking the
     * last menu entry, can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing before setVideos.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int v) {
        return videos.get(v);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    public FavoritesAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context, -1);
        videoStore = new FavoritesManager(context);
        // Only a stored value of exactly 1 turns the badge on.
        this.useCache = SessionPrefs.getDownload(context) == 1;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so child views are looked up only
        // when a new row is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.quyen_video_search_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.likePercent = (TextView) convertView.findViewById(R.id.tvLikePercent);
            holder.playCount = (TextView) convertView.findViewById(R.id.tvPlaycount);
            holder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
            holder.cache = (TextView) convertView.findViewById(R.id.tvCache);
            holder.thumb = (ImageView) convertView.findViewById(R.id.imageThumb);
            holder.option = (ImageView) convertView.findViewById(R.id.btnOption);
            // This adapter is the listener for every row's option button. onClick finds out which
            // video was tapped from the button's tag, which is set on each bind.
            holder.option.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoYoutube video = videos.get(index);
        // Runs before any field is read, so the row shows the activity's current copy of this
        // video rather than the one in this adapter's list.
        mergeFromActivity(video);
        holder.title.setText(video.getTitle());
        holder.likePercent.setText(AppUtils.likePercentage(video));
        holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        holder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
        holder.singer.setText(video.getAuthor());
        // Must be reset on every bind, because a recycled row still holds the previous video in
        // this tag.
        holder.option.setTag(video);

        // The cache badge needs a downloaded video and the download setting captured at
        // construction.
        if (video.getDownloaded() == 1 && this.useCache) {
            holder.cache.setVisibility(View.VISIBLE);
        } else {
            holder.cache.setVisibility(View.GONE);
        }

        // The video id fills the %s slot of the thumbnail address, so each row requests the still
        // image for its own video.
        imageLoader.loadImage(String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId()), holder.thumb,
                true);

        return convertView;
    }

    // Copies the state of the matching video held by the main activity into this item.
    private void mergeFromActivity(VideoYoutube videoItem) {
        // The cast requires the adapter's context to be the main activity. A null or empty
        // activity list leaves the item unchanged.
        List<VideoYoutube> videoList = ((VideosMainActivity) context).videoList;
        if (videoList != null && videoList.size() > 0) {
            // The loop keeps going after a match, so if the same id appears twice, the last
            // entry's state is the one copied.
            for (int i = 0; i < videoList.size(); i++) {
                VideoYoutube video = videoList.get(i);
                if (video.getVideoId().equals(videoItem.getVideoId())) {
                    videoItem.copyFrom(video);
                }
            }
        }
    }

    /**
     * Replaces the backing list by reference and redraws. Passing null empties the view.
     */
    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView likePercent;
        TextView playCount;
        TextView duration;
        TextView singer;
        TextView cache;
        ImageView thumb;
        ImageView option;
    }

    @Override
    public void onClick(View view) {
        VideoYoutube video = (VideoYoutube) view.getTag();
        showOptionsDialog(video);
    }

    private void showOptionsDialog(final VideoYoutube video) {
        // The switch below depends on this order: 0 add to playlist, 1 delete one, 2 delete all, 3
        // cached-file delete, 4 reorder hint. The fourth label uses the download setting as read
        // now, not the value captured at construction, but both labels run the same deletion.
        final String[] items = new String[] { "Add to playlist", "Delete from favorites", "Delete all favorites",
                SessionPrefs.getDownload(context) == 1 ? "Delete cached file" : "Delete on memory",
                "Long click to change order" };

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: {
                    // The video itself travels as the "video" extra. The adapter changes no stored
                    // data for this choice.
                    Intent intent = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_FAVORITE");
                    intent.putExtra("video", video);
                    context.sendBroadcast(intent);
                    break;
                }

                case 1: {
                    // Only the store changes here. This adapter's own list keeps the row until new
                    // data arrives through setVideos.
                    videoStore.removeFromFavorites(video);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    break;
                }

                case 2: {
                    // Clears every stored favorite, whichever row was tapped.
                    videoStore.clearFavorites();
                    context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    break;
                }

                case 3: {
                    // The path is the video id plus ".mp4", appended directly to the cache
                    // directory string. The stored downloaded flag is then set to 0, so the badge
                    // stops matching a file that no longer exists.
                    FileUtils.deleteFile(StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4");
                    videoStore.setDownloaded(video, 0);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 4: {
                    // The last entry is only a hint that reordering uses a long click, so choosing
                    // it just dismisses the dialog.
                    if (FavoritesAdapter.this.dialog != null && FavoritesAdapter.this.dialog.isShowing()) {
                        FavoritesAdapter.this.dialog.dismiss();
                    }
                    break;
                }
                }
            }
        });

        // Closes a dialog left open from an earlier tap, so at most one options dialog is shown at
        // a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * pos must be a valid index; the video is removed from favorites as "Delete from favorites" does.
     */
    public void removeItem(int pos) {
        if (videos != null && videos.size() > 0) {
            // remove returns the video it took out, which is then deleted from the store. Unlike
            // the dialog's delete, this changes the list and the store together. A null or empty
            // list makes the call do nothing.
            videoStore.removeFromFavorites(videos.remove(pos));
            notifyDataSetChanged();
            context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
        }
    }

    // Moves an item by swapping its order index with each item it passes, saving each change.
    public void moveItem(int oldPosition, int newPosition) {
        // A null or empty list makes this a no-op. Both positions must be valid indexes.
        if (videos != null && videos.size() > 0) {
            VideoYoutube video = videos.get(oldPosition);
            if (oldPosition < newPosition) {
                // Moving down, the video trades favorite index with each later item up to
                // newPosition, and each item passed is saved at once. With indexes [10, 20, 30,
                // 40] and a move from 0 to 2, the video ends with 30 and items 1 and 2 end with 10
                // and 20. After the reorder below, the list reads [10, 20, 30, 40] again.
                for (int i = oldPosition + 1; i <= newPosition; i++) {
                    int temp = video.getFavoriteIndex();
                    video.setFavoriteIndex((videos.get(i).getFavoriteIndex()));
                    videos.get(i).setFavoriteIndex(temp);
                    videoStore.updateFavorite(videos.get(i));
                }
            } else {
                // Moving up mirrors this. With [10, 20, 30, 40] and a move from 3 to 1, the video
                // ends with 20, and the items at 2 and 1 end with 40 and 30. After reordering, the
                // list reads [10, 20, 30, 40].
                for (int i = oldPosition - 1; i >= newPosition; i--) {
                    int temp = video.getFavoriteIndex();
                    video.setFavoriteIndex((videos.get(i).getFavoriteIndex()));
                    videos.get(i).setFavoriteIndex(temp);
                    videoStore.updateFavorite(videos.get(i));
                }
            }

            // The moved video is saved only once, after its final index is known.
            videoStore.updateFavorite(video);
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
            // Removing the video and inserting it at newPosition puts it where the drag ended.
            // This happens after the store is updated.
            videos.remove(video);
            videos.add(newPosition, video);
            notifyDataSetChanged();
        }
    }
}
