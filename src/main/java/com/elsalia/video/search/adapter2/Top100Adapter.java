/*
 * Supplies the rows of a list view of top-100 videos, using the same row binding as the other
 * video lists. Before its fields are shown, each row's video takes on the state of the matching
 * video in the main activity's list, so the Context must be a VideosMainActivityNos. The option
 * button's tag holds the row's video, and a click opens one of two dialogs chosen by the download
 * preference. Their items send an add-to-playlist broadcast marked for the top-100 list, store a
 * favorite or, in the cached variant, delete the cached file and clear the downloaded flag.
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

public class Top100Adapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Null until setVideos is called. getCount treats null as empty, while getItem and getView
     * need a list.
     */
    private List<VideoYoutube> videos = null;
    private Context context;

    private ImageLoader imageLoader;

    private FavoritesManager videoDatabase;

    private AlertDialog.Builder dialogBuilder;
    /**
     * The most recent options dialog. It is kept so that a newer click can close it and so that
     * Cancel can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Read once, in the constructor, and used only for the badge. The dialogs read the preference
     * again on each click.
     */
    private boolean cacheEnabled = true;

    public Top100Adapter(Context context) {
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

        Top100ViewHolder viewHolder;

        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new Top100ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.quyen_video_search_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.likePercent = (TextView) convertView.findViewById(R.id.tvLikePercent);
            viewHolder.playCount = (TextView) convertView.findViewById(R.id.tvPlaycount);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
            viewHolder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
            viewHolder.cacheBadge = (TextView) convertView.findViewById(R.id.tvCache);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageThumb);
            viewHolder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
            // The listener is the adapter itself for every row, so it is set once, and each bind
            // changes only the tag.
            viewHolder.optionButton.setOnClickListener(this);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Top100ViewHolder) convertView.getTag();
        }

        VideoYoutube video = videos.get(position);
        // Changes the list's object in place, so the fields read below come from the main
        // activity's copy when one has the same id.
        syncFromMainList(video);
        viewHolder.title.setText(video.getTitle());
        viewHolder.likePercent.setText(AppUtils.likePercentage(video));
        viewHolder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        viewHolder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
        viewHolder.singer.setText(video.getAuthor());
        // onClick reads the video back from this tag, so it is set on every bind in case the row
        // was recycled.
        viewHolder.optionButton.setTag(video);

        // Example: downloaded 1 with the preference on shows the badge; downloaded 1 with it off,
        // or downloaded 0, hides it.
        boolean isCached = video.getDownloaded() == 1 && cacheEnabled;
        viewHolder.cacheBadge.setVisibility(isCached ? View.VISIBLE : View.GONE);
        // The thumbnail address is made by putting the video id into a fixed format string.
        final String thumbnailUrl = String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
        imageLoader.displayImage(thumbnailUrl, viewHolder.thumbnail, true);

        return convertView;
    }

    // Copies the state of the matching video held by the main activity into this item.
    private void syncFromMainList(VideoYoutube video) {
        VideosMainActivityNos activity = (VideosMainActivityNos) context;
        List<VideoYoutube> mainVideos= activity.videoList;
        if (mainVideos != null && mainVideos.size() > 0) {
            // Every match is copied because the loop does not stop at the first one. With repeated
            // ids, the last match wins.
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
        // The download preference picks the dialog with the cache-delete item.
        if (SessionPrefs.getDownload(context) == 1)
            showOptionsDialogCached(video);
        else
            showOptionsDialog(video);
    }

    private void showOptionsDialog(final VideoYoutube video) {

        // Each label's array position is its case number in the switch below.
        final String[] options = {"Add to playlist", "Add to favorites",
                "Cancel"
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
                        // The top-100 action tells receivers where the video came from; the video
                        // itself goes as the extra "video".
                        Intent intentAdd = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_TOP100");
                        intentAdd.putExtra("video", video);
                        context.sendBroadcast(intentAdd);
                        break;
                    case 1:
                        // The favorite is stored before the broadcasts are sent, so listeners that
                        // reload see it.
                        videoDatabase.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });

        // Closes a dialog still open from an earlier click before the field is overwritten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showOptionsDialogCached(final VideoYoutube video) {

        // Reached only when the preference is 1, so the middle label reads "Delete cached file".
        // It takes index 2 and moves Cancel to 3.
        final String[] options = {"Add to playlist", "Add to favorites",
                (SessionPrefs.getDownload(context) == 1) ? "Delete cached file" : "Delete on memory",
                "Cancel"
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
                        Intent intentAdd = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_TOP100");
                        intentAdd.putExtra("video", video);
                        context.sendBroadcast(intentAdd);
                        break;
                    case 1:
                        videoDatabase.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        // Deletes the file built from the video id, marks the video not downloaded
                        // and refreshes local playlists.
                        String filePath = StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4";
                        FileUtils.deleteFile(filePath);
                        videoDatabase.setDownloaded(video, 0);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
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
     * Holds the row's looked-up views in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    private class Top100ViewHolder {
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
