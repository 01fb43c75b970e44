/*
 * Binds the viewing-history videos to list rows and offers per-row actions through an options
 * dialog. Each bind copies the matching video's state from the main activity's list, then fills
 * the texts, the cache badge and a thumbnail fetched by video id. Dialog choices add the video to
 * favorites, remove it from history, clear history or delete its cached file, and then send
 * broadcast intents so other components can refresh. removeItem and moveItem edit the shared list
 * for a drag or swipe caller, and moveItem keeps the stored history order in step with the list.
 * The context must be the main activity.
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

public class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Serves inflation, dialogs, broadcasts and toasts. It is also cast to the main activity on
     * each bind, so any other context fails when the first row is drawn.
     */
    private Context context;

    /**
     * Stays null until setVideos. getCount copes with null, but getItem, getView, removeItem and
     * moveItem do not. The list is shared with the caller, so edits here change the caller's list.
     */
    private List<VideoYoutube> videos = null;

    private ImageLoader imageLoader;

    private FavoritesManager videoStore;

    /**
     * Captured once from the download setting. Adapters built before a change to that setting keep
     * the old value.
     */
    private boolean useCache = true;

    private AlertDialog.Builder dialogBuilder;

    /**
     * The options dialog now showing, if any. It is kept so it can be dismissed before a new one
     * opens, or when the reorder hint is picked.
     */
    private AlertDialog dialog;

    @Override
    public int getCount() {
        // With no list set, the view has zero rows.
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

    public HistoryAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context, -1);
        videoStore = new FavoritesManager(context);
        // Only a setting value of exactly 1 enables the badge.
        this.useCache = SessionPrefs.getDownload(context) == 1;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views looked up once. Recycled rows reuse the holder
        // stored in their tag.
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
            // A single listener, this adapter, serves every row's option button. The tapped video
            // is read back from the button's tag.
            holder.option.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoYoutube video = videos.get(index);
        // Done before the row is filled, so the row reflects the activity's copy of this video
        // rather than the one stored here.
        mergeFromActivity(video);
        holder.title.setText(video.getTitle());
        holder.likePercent.setText(AppUtils.likePercentage(video));
        holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        holder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
        holder.singer.setText(video.getAuthor());
        // Set on every bind, because a recycled button still carries the video from its previous
        // row.
        holder.option.setTag(video);
        // The badge shows for a downloaded video only when downloading was on at construction.
        if (video.getDownloaded() == 1 && this.useCache) {
            holder.cache.setVisibility(View.VISIBLE);
        } else {
            holder.cache.setVisibility(View.GONE);
        }

        // The video id is inserted into the thumbnail address pattern, so each row fetches its own
        // video's still image.
        imageLoader.loadImage(String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId()), holder.thumb,
                true);

        return convertView;
    }

    // Copies the state of the matching video held by the main activity into this item.
    private void mergeFromActivity(VideoYoutube videoItem) {
        // Requires the context to be the main activity. If that activity's list is null or empty,
        // the item is left as it is.
        List<VideoYoutube> videoList = ((VideosMainActivity) context).videoList;
        if (videoList != null && videoList.size() > 0) {
            // Every entry is compared, even after a match, so a repeated id means the last
            // matching entry is copied.
            for (int i = 0; i < videoList.size(); i++) {
                VideoYoutube video = videoList.get(i);
                if (video.getVideoId().equals(videoItem.getVideoId())) {
                    videoItem.copyFrom(video);
                }
            }
        }
    }

    /**
     * Keeps the given list by reference and redraws. A null list shows no rows.
     */
    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Holds the child views of one row so recycling avoids repeated view lookups.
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
        // This is the video stored on the button during getView.
        VideoYoutube video = (VideoYoutube) view.getTag();
        showOptionsDialog(video);
    }

    private void showOptionsDialog(final VideoYoutube video) {
        // The positions are fixed, and the switch relies on them: 0 playlist, 1 favorite, 2 delete
        // one, 3 delete all, 4 cached-file delete, 5 reorder hint. The fifth label reads the
        // download setting now, not the value captured in the constructor, and both labels lead to
        // the same deletion.
        final String[] items = new String[] { "Add to playlist", "Add to favorite", "Delete from history",
                "Delete all history", SessionPrefs.getDownload(context) == 1 ? "Delete cached file"
                        : "Delete on memory", "Long click to change order" };

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: {
                    // Hands the video to the receiver of this broadcast as the "video" extra.
                    // Nothing is stored by the adapter for this choice.
                    Intent intent = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_HISTORY");
                    intent.putExtra("video", video);
                    context.sendBroadcast(intent);
                    break;
                }

                case 1: {
                    // Adds to favorites without touching history, so the video also stays in this
                    // list.
                    videoStore.addToFavorites(video);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    break;
                }

                case 2: {
                    // Changes only the store. This adapter's list keeps the row until new data
                    // arrives via setVideos.
                    videoStore.removeFromHistory(video);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    Toast.makeText(context, "This video is removed from history", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 3: {
                    // Empties the stored history, whichever row opened the dialog.
                    videoStore.clearHistory();
                    context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 4: {
                    // The file name is the video id followed by ".mp4", appended directly to the
                    // cache directory string. The stored downloaded flag is then reset to 0, so it
                    // no longer claims a cached copy.
                    FileUtils.deleteFile(StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4");
                    videoStore.setDownloaded(video, 0);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 5: {
                    // The reorder entry only explains that a long click changes the order. Picking
                    // it just closes the dialog.
                    if (HistoryAdapter.this.dialog != null && HistoryAdapter.this.dialog.isShowing()) {
                        HistoryAdapter.this.dialog.dismiss();
                    }
                    break;
                }
                }
            }
        });

        // Any dialog left open from a previous tap is closed first, so only one shows at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * pos must be in range; the video is removed from history as "Delete from history" does.
     */
    public void removeItem(int pos) {
        if (videos != null && videos.size() > 0) {
            // The video removed from the list is the one deleted from the store, so the list and
            // the store stay aligned. A null or empty list makes this do nothing.
            videoStore.removeFromHistory(videos.remove(pos));
            notifyDataSetChanged();
            context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
        }
    }

    // Moves an item by swapping its order value with each item it passes, saving each change.
    public void moveItem(int oldPosition, int newPosition) {
        // Does nothing for a null or empty list. oldPosition and newPosition must both be valid
        // indexes.
        if (videos != null && videos.size() > 0) {
            VideoYoutube video = videos.get(oldPosition);
            if (oldPosition < newPosition) {
                // Moving later in the list, the video swaps history index with each item from
                // oldPosition + 1 to newPosition, and saves each item as it goes. For indexes [5,
                // 6, 7] and a move from 0 to 2, the video ends with 7 and the other two end with 5
                // and 6. After the reorder, the list reads [5, 6, 7].
                for (int i = oldPosition + 1; i <= newPosition; i++) {
                    int temp = video.getHistoryIndex();
                    video.setHistoryIndex((videos.get(i).getHistoryIndex()));
                    videos.get(i).setHistoryIndex(temp);
                    videoStore.updateHistory(videos.get(i));
                }
            } else {
                // Moving earlier walks backwards. For [5, 6, 7] and a move from 2 to 0, the video
                // ends with 5, and the items at 1 and 0 end with 7 and 6. After reordering, the
                // list reads [5, 6, 7].
                for (int i = oldPosition - 1; i >= newPosition; i--) {
                    int temp = video.getHistoryIndex();
                    video.setHistoryIndex((videos.get(i).getHistoryIndex()));
                    videos.get(i).setHistoryIndex(temp);
                    videoStore.updateHistory(videos.get(i));
                }
            }

            // The moved video is written once, with its final index.
            videoStore.updateHistory(video);
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
            // Taking the video out and inserting it at newPosition places it where the drag ended.
            // The store has already been updated at this point.
            videos.remove(video);
            videos.add(newPosition, video);
            notifyDataSetChanged();
        }
    }
}
