/*
 * Binds the videos of one playlist to list rows and offers per-row actions through an options
 * dialog. Each bind copies the matching video's state from the main activity's list, then fills
 * the texts, the cache badge and a thumbnail fetched by video id. Dialog choices remove the video
 * from the playlist given at construction, add it to favorites or delete its cached file, and then
 * send broadcast intents. moveItem and removeItem take their playlist as an argument, edit the
 * shared list and keep the stored per-playlist order in step. The context must be the main
 * activity.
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
import com.elsalia.video.search.entity.Playlist2;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.TimeUtils;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used for inflation, dialogs, broadcasts and toasts. It is cast to the main activity on each
     * bind, so other contexts fail on the first row.
     */
    private Context context;

    /**
     * Null until setVideos. getCount handles null, but getItem, getView and the edit methods index
     * it directly. The list is shared with the caller by reference.
     */
    private List<VideoYoutube> videos = null;

    private ImageLoader imageLoader;

    private FavoritesManager videoStore;

    /**
     * Fixed at construction from the download setting. Later changes to the setting do not reach
     * this adapter's badge.
     */
    private boolean useCache = true;

    private AlertDialog.Builder dialogBuilder;

    /**
     * The options dialog on screen, if any. It is kept so it can be closed before another opens,
     * or when the hint entry is chosen.
     */
    private AlertDialog dialog;

    /**
     * Used only by the dialog's remove choice. moveItem and removeItem use the playlist passed to
     * them instead.
     */
    private Playlist2 playlist;

    @Override
    public int getCount() {
        // No list means no rows.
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

    public PlaylistAdapter(Context context, Playlist2 playlist) {
        this.context = context;
        this.playlist = playlist;
        imageLoader = new ImageLoader(this.context, -1);
        videoStore = new FavoritesManager(context);
        // The badge can show only when the setting's value is exactly 1.
        this.useCache = SessionPrefs.getDownload(context) == 1;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only for newly inflated rows. Recycled rows bring their holder in
        // the tag.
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
            // This adapter handles every row's option button. The tag set on each bind tells it
            // which video was tapped.
            holder.option.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoYoutube video = videos.get(index);
        // Runs before the row is filled, so the row shows the activity's copy of this video's
        // state.
        mergeFromActivity(video);
        holder.title.setText(video.getTitle());
        holder.likePercent.setText(AppUtils.likePercentage(video));
        holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        holder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
        holder.singer.setText(video.getAuthor());
        // Set on every bind, because a recycled row's button still points at its old video.
        holder.option.setTag(video);

        // The cache label shows only when the video is marked downloaded and downloading was
        // enabled when the adapter was built.
        if (video.getDownloaded() == 1 && this.useCache) {
            holder.cache.setVisibility(View.VISIBLE);
        } else {
            holder.cache.setVisibility(View.GONE);
        }

        // The video id fills the address pattern, so each row loads its own thumbnail.
        imageLoader.loadImage(String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId()), holder.thumb,
                true);

        return convertView;
    }

    // Copies the state of the matching video held by the main activity into this item.
    private void mergeFromActivity(VideoYoutube videoItem) {
        // Requires the context to be the main activity. A null or empty activity list leaves the
        // item unchanged.
        List<VideoYoutube> videoList = ((VideosMainActivity) context).videoList;
        if (videoList != null && videoList.size() > 0) {
            // Scanning continues after a match, so if an id repeats, the last matching entry wins.
            for (int i = 0; i < videoList.size(); i++) {
                VideoYoutube video = videoList.get(i);
                if (video.getVideoId().equals(videoItem.getVideoId())) {
                    videoItem.copyFrom(video);
                }
            }
        }
    }

    /**
     * Stores the list by reference and redraws. Null shows no rows.
     */
    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views for reuse when the row is recycled.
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
        // This is the video attached to the button in getView.
        VideoYoutube video = (VideoYoutube) view.getTag();
        showOptionsDialog(video);
    }

    private void showOptionsDialog(final VideoYoutube video) {
        // The switch relies on these positions: 0 remove from playlist, 1 favorite, 2 cached-file
        // delete, 3 reorder hint. The third label uses the setting as read now, not the
        // constructor's value, and both labels run the same deletion.
        final String[] items = new String[] { "Delete from playlist", "Add to favorites",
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
                    // Removes the video from the playlist held in the field. This adapter's own
                    // list keeps the row until setVideos supplies new data.
                    videoStore.removeFromPlaylist(video, playlist);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    break;
                }

                case 1: {
                    // Adds to favorites while leaving the video in this playlist.
                    videoStore.addToFavorites(video);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    break;
                }

                case 2: {
                    // The path is the video id plus ".mp4", appended directly to the cache
                    // directory string. The stored downloaded flag is then set to 0 to match.
                    FileUtils.deleteFile(StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4");
                    videoStore.setDownloaded(video, 0);
                    context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                    Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 3: {
                    // The hint entry only explains long-click reordering. Picking it closes the
                    // dialog.
                    if (PlaylistAdapter.this.dialog != null && PlaylistAdapter.this.dialog.isShowing()) {
                        PlaylistAdapter.this.dialog.dismiss();
                    }
                    break;
                }
                }
            }
        });

        // Any dialog still open from an earlier tap is closed, so only one is shown at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    // Moves an item by swapping its order index with each item it passes, saving each change.
    public void moveItem(int oldPosition, int newPosition, Playlist2 playlist) {
        // A null or empty list makes this a no-op. Both positions must be valid indexes.
        if (videos != null && videos.size() > 0) {
            VideoYoutube video = videos.get(oldPosition);
            if (oldPosition < newPosition) {
                // Moving down, the video swaps its playlist index with each item it passes, and
                // each item is saved under the given playlist. With [1, 2, 3, 4] and a move from 1
                // to 3, the video ends with 4, and items 2 and 3 end with 2 and 3. After
                // reordering, the list reads [1, 2, 3, 4].
                for (int i = oldPosition + 1; i <= newPosition; i++) {
                    int temp = video.getIndex();
                    video.setIndex(videos.get(i).getIndex());
                    videos.get(i).setIndex(temp);
                    videoStore.updatePlaylistEntry(videos.get(i), playlist);
                }
            } else {
                // Moving up walks backwards. With [1, 2, 3, 4] and a move from 2 to 0, the video
                // ends with 1, and the items at 1 and 0 end with 3 and 2. After reordering, the
                // list reads [1, 2, 3, 4].
                for (int i = oldPosition - 1; i >= newPosition; i--) {
                    int temp = video.getIndex();
                    video.setIndex(videos.get(i).getIndex());
                    videos.get(i).setIndex(temp);
                    videoStore.updatePlaylistEntry(videos.get(i), playlist);
                }
            }

            // The moved video is saved once, with its final index.
            videoStore.updatePlaylistEntry(video, playlist);
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
            // Removing and reinserting at newPosition places the video where the drag ended, after
            // the store has been updated.
            videos.remove(video);
            videos.add(newPosition, video);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos, Playlist2 playlist) {
        // Does nothing for a null or empty list. The removed video is the one deleted from the
        // store, so the list and the store change together.
        if (videos != null && videos.size() > 0) {
            // pos must be in range; the video leaves the stored playlist too.
            videoStore.removeFromPlaylist(videos.remove(pos), playlist);
            notifyDataSetChanged();
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
        }
    }
}
