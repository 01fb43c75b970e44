/*
 * Supplies the rows of a list view of history videos. Each row shows the title, like percentage,
 * view count, duration, author, a cache badge and a thumbnail. Before a row is filled, its video
 * takes on the state of the video with the same id in the main activity's list, so the Context
 * must be a VideosMainActivityNos. Each row's option button carries its video as a tag, and a
 * click opens one of two option dialogs, chosen by the download preference. Each dialog choice
 * writes through FavoritesManager and sends broadcasts so other screens refresh, while removeItem
 * and moveItem edit the list and save the history changes.
 */
package com.elsalia.video.search.adapter2;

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
import com.elsalia.video.search.VideosMainActivityNos;
import com.elsalia.video.search.image.ImageLoader;
import com.elsalia.video.search.data.FavoritesManager;
import com.elsalia.video.search.entity.VideoYoutube;
import com.elsalia.video.search.util.AppUtils;
import com.elsalia.video.search.util.FileUtils;
import com.elsalia.video.search.util.SessionPrefs;
import com.elsalia.video.search.util.StoragePaths;
import com.elsalia.video.search.util.TimeUtils;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Null until setVideos is called. getCount treats null as an empty list, but getItem and
     * getView assume a list is set. Only the reference is kept, so removeItem and moveItem also
     * change the list the caller passed in.
     */
    private List<VideoYoutube> videos = null;
    private Context context;

    private ImageLoader imageLoader;

    /**
     * One store per adapter, used for favorites, history entries, history order and the downloaded
     * flag.
     */
    private FavoritesManager videoDatabase;

    private AlertDialog.Builder dialogBuilder;
    /**
     * The most recent options dialog. It is kept so that a new click can close an older dialog
     * that is still open, and so that the last menu item can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Read once, in the constructor, so the badges follow the preference as it stood when the
     * adapter was made. onClick reads the preference again on every click.
     */
    private boolean cacheEnabled = true;

    public PlaylistAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context, -1);
        videoDatabase = new FavoritesManager(context);

        // The badge flag is on only when the download preference equals exactly 1.
        cacheEnabled = SessionPrefs.getDownload(this.context) == 1;
    }

    @Override
    public int getCount() {
        return (videos == null) ? 0 : videos.size();
    }

    @Override
    public Object getItem(int index) {
        
        return videos.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {

        PlaylistViewHolder viewHolder;

        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new PlaylistViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.quyen_video_search_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.likePercent = (TextView) convertView.findViewById(R.id.tvLikePercent);
            viewHolder.playCount = (TextView) convertView.findViewById(R.id.tvPlaycount);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
            viewHolder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
            viewHolder.cacheBadge = (TextView) convertView.findViewById(R.id.tvCache);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageThumb);
            viewHolder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder) convertView.getTag();
        }
        // syncFromMainList changes this list's object in place before its fields are read, so the
        // row shows the main activity's state for that video.
        VideoYoutube video = videos.get(position);
        syncFromMainList(video);
        viewHolder.title.setText(video.getTitle());
        viewHolder.likePercent.setText(AppUtils.likePercentage(video));
        viewHolder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        viewHolder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
        viewHolder.singer.setText(video.getAuthor());
        // The listener and the tag are set again on every bind because a recycled row may still
        // carry another video. onClick reads the video back from this tag.
        viewHolder.optionButton.setOnClickListener(this);
        viewHolder.optionButton.setTag(video);

        // Example: with downloaded 1 and the preference off, the badge is hidden. With downloaded
        // 0, it is hidden whatever the preference.
        boolean isCached = video.getDownloaded() == 1 && cacheEnabled;
        viewHolder.cacheBadge.setVisibility(isCached ? View.VISIBLE : View.GONE);

        // The thumbnail address is made by putting the video id into a fixed format string.
        final String thumbnailUrl = String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
        imageLoader.displayImage(thumbnailUrl, viewHolder.thumbnail, true);

        return convertView;
    }

    // Copies the state of the matching video held by the main activity into this item.
    private void syncFromMainList(VideoYoutube video) {
        // The cast throws ClassCastException if the adapter was built with any other Context.
        VideosMainActivityNos activity = (VideosMainActivityNos) context;
        List<VideoYoutube> mainVideos = activity.videoList;
        if (mainVideos != null && mainVideos.size() > 0) {
            // Every match is copied because the loop does not stop at the first one. If ids
            // repeat, the last match in the main list wins.
            for (int i = 0; i < mainVideos.size(); i++) {
                VideoYoutube mainVideo = mainVideos.get(i);
                if (mainVideo.getVideoId().equals(video.getVideoId())) {
                    video.copyFrom(mainVideo);
                }
            }
        }
    }

    /**
     * A null list is allowed and shows as empty. Views are redrawn at once.
     */
    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        final VideoYoutube video = (VideoYoutube) view.getTag();
        // The preference is read on each click, so the dialog reflects its current value, not the
        // value cached in cacheEnabled.
        if (SessionPrefs.getDownload(context) == 1)
            showOptionsDialogCached(video);
        else
            showOptionsDialog(video);
    }

    private void showOptionsDialog(final VideoYoutube video) {

        // Each label's position in this array is its case number in the switch below, so
        // reordering labels means renumbering the cases.
        final String[] options = {
                "Add to playlist",
                "Add to favorite",
                "Delete from history",
                "Delete all history",
                "Long click to change order"
        };

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                switch (index) {
                    case 0:
                        // The whole video goes as the extra "video", so whatever receives the
                        // broadcast needs no lookup by id.
                        Intent intentAdd = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_HISTORY");
                        intentAdd.putExtra("video", video);
                        context.sendBroadcast(intentAdd);
                        break;
                    case 1:
                        // The favorite is stored before the broadcasts are sent, so listeners that
                        // reload see the new entry.
                        videoDatabase.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        videoDatabase.removeFromHistory(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is removed from history", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        videoDatabase.clearHistory();
                        context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // This item does nothing but close the dialog.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });

        // Closes a dialog left open by an earlier click before the field is overwritten, so only
        // one options dialog is tracked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showOptionsDialogCached(final VideoYoutube video) {

        // This dialog is reached only when the preference is 1, so the ternary gives "Delete
        // cached file" unless the preference changes between the click and this line. The extra
        // item at index 4 moves the last item to index 5.
        final String[] options = {
                "Add to playlist",
                "Add to favorite",
                "Delete from history",
                "Delete all history",
                (SessionPrefs.getDownload(context) == 1) ? "Delete cached file" : "Delete on memory",
                "Long click to change order"
        };


        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                switch (index) {
                    case 0:
                        Intent intentAdd = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_HISTORY");
                        intentAdd.putExtra("video", video);
                        context.sendBroadcast(intentAdd);
                        break;
                    case 1:
                        videoDatabase.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        videoDatabase.removeFromHistory(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is removed from history", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        videoDatabase.clearHistory();
                        context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Only the file path built from the video id is removed. The video is then
                        // marked not downloaded and local playlists are told to refresh.
                        String filePath = StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4";
                        FileUtils.deleteFile(filePath);
                        videoDatabase.setDownloaded(video, 0);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        // Index 5 only closes the dialog, matching index 4 of the dialog without
                        // the cache item.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The position must be in range. The non-empty check does not bound the index. The video
     * leaves the history as "Delete from history" does.
     */
    public void removeItem(final int position) {

        if (videos != null && videos.size() > 0) {

            // remove returns the video it took out, and that same object is passed to
            // removeFromHistory, so the list and the store drop the same item.
            videoDatabase.removeFromHistory(videos.remove(position));

            notifyDataSetChanged();
            // The list is redrawn first, then other screens are told that history and local
            // playlists changed.
            context.sendBroadcast(new Intent("com.search.forplayer.action.UPDATE_HISTORY"));
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
        }

    }

    /**
     * Moves the item at from to position to and swaps history order values so that each position
     * keeps its value. Example: A(10), B(20), C(30) with from 0 and to 2 ends as B(10), C(20),
     * A(30). Moving back, from 2 to 0 gives C(10), A(20), B(30). With from equal to to, neither
     * loop runs and only the moved item is saved.
     */
    public void moveItem(final int from, final int to) {
        if (videos != null && videos.size() > 0) {

            VideoYoutube moved = videos.get(from);

            // Shift the stored order values of every item passed over and persist them.
            if (from < to) {
                for (int i = from + 1; i <= to; i++) {
                    // Each step trades the moved item's current value with the next item it
                    // passes, and saves that passed item right away.
                    int temp = moved.getHistoryIndex();
                    moved.setHistoryIndex(videos.get(i).getHistoryIndex());
                    videos.get(i).setHistoryIndex(temp);
                    videoDatabase.updateHistory(videos.get(i));
                }
            } else {
                for (int i = from - 1; i >= to; i--) {
                    int temp = moved.getHistoryIndex();
                    moved.setHistoryIndex(videos.get(i).getHistoryIndex());
                    videos.get(i).setHistoryIndex(temp);
                    videoDatabase.updateHistory(videos.get(i));
                }
            }
            // The moved item is saved last, once it holds the target position's value.
            videoDatabase.updateHistory(moved);
            context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
            // remove(Object) drops the first element equal to moved, so the later positions shift
            // down by one. add(to) then lands it at the target: in a list of three moving 0 to 2,
            // removal leaves two items and add(2) appends it.
            videos.remove(moved);
            videos.add(to, moved);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's looked-up views in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    private class PlaylistViewHolder {
        TextView title;
        TextView likePercent;
        TextView playCount;
        TextView duration;
        TextView singer;
        TextView cacheBadge;
        ImageView thumbnail;
        ImageView optionButton;
    }
}
