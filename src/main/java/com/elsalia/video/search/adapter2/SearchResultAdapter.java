/*
 * Supplies the rows of a list view of search results, bound the same way as the other video lists:
 * each row's video first takes on the state of the matching video in the main activity's list,
 * then the fields, the cache badge and the thumbnail are filled. The list can be replaced with
 * setVideos or extended with appendVideos. The option button's tag holds the row's video. A click
 * opens a dialog chosen by the download preference; its items send an add-to-playlist broadcast
 * marked for search, store a favorite, open a fixed ringtone page, or, in the cached variant,
 * delete the cached file.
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

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Null until setVideos is called. getCount treats null as empty, while getItem, getView and
     * appendVideos need a list. Only the reference is kept, so appendVideos also grows the
     * caller's list.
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

    public SearchResultAdapter(Context context) {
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

        SearchViewHolder viewHolder;

        // Views are inflated and looked up only when no recycled row is offered.
        if (convertView == null) {
            viewHolder = new SearchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.quyen_video_search_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.likePercent = (TextView) convertView.findViewById(R.id.tvLikePercent);
            viewHolder.playCount = (TextView) convertView.findViewById(R.id.tvPlaycount);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.tvDuration);
            viewHolder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
            viewHolder.cacheBadge = (TextView) convertView.findViewById(R.id.tvCache);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageThumb);
            viewHolder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
            // The listener is the adapter itself and is the same for every row, so it is set once
            // here. Only the tag changes on each bind.
            viewHolder.optionButton.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }

        VideoYoutube video = videos.get(position);
        // The list's object is changed in place before its fields are read, so the row shows the
        // main activity's copy of this video.
        syncFromMainList(video);
        viewHolder.title.setText(video.getTitle());
        viewHolder.likePercent.setText(AppUtils.likePercentage(video));
        viewHolder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
        viewHolder.duration.setText(TimeUtils.formatSeconds(video.getDuration()));
        viewHolder.singer.setText(video.getAuthor());
        // onClick reads the video from this tag, so it must be reset on every bind; a recycled row
        // may still hold an earlier video.
        viewHolder.optionButton.setTag(video);

        // The badge shows only if the video is marked downloaded (1) and the preference was on
        // when the adapter was built.
        boolean isCached = video.getDownloaded() == 1 && cacheEnabled;
        viewHolder.cacheBadge.setVisibility(isCached ? View.VISIBLE : View.GONE);
        // The thumbnail address is made by putting the video id into a fixed format string.
        final String thumbnailUrl = String.format("http://i1.ytimg.com/vi/%s/hqdefault.jpg", video.getVideoId());
        imageLoader.displayImage(thumbnailUrl, viewHolder.thumbnail, true);

        return convertView;
    }

    // Copies the state of the matching video held by the main activity into this item.
    private void syncFromMainList(VideoYoutube video) {
        // The cast throws ClassCastException unless the Context is a VideosMainActivityNos.
        VideosMainActivityNos activity = (VideosMainActivityNos) context;
        List<VideoYoutube> mainVideos = activity.videoList;
        if (mainVideos != null && mainVideos.size() > 0) {
            // The loop does not stop at the first match, so if ids repeat, the last match in the
            // main list wins.
            for (int i = 0; i < mainVideos.size(); i++) {
                VideoYoutube mainVideo = mainVideos.get(i);
                if (mainVideo.getVideoId().equals(video.getVideoId())) {
                    video.copyFrom(mainVideo);
                }
            }
        }
    }

    public void setVideos(List<VideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Meant for adding more results: it adds to the list given to setVideos, so setVideos with a
     * non-null list must run first. A null argument is ignored, and nothing is redrawn in that
     * case.
     */
    public void appendVideos(List<VideoYoutube> videos) {
        if (videos != null) {
            this.videos.addAll(videos);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        final VideoYoutube video = (VideoYoutube) view.getTag();
        // The download preference picks the dialog that has the cache-delete item.
        if (SessionPrefs.getDownload(context) == 1)
            showOptionsDialogCached(video);
        else
            showOptionsDialog(video);
    }

    private void showOptionsDialog(final VideoYoutube video) {

        // Each label's array position is its case number below.
        final String[] options = {
                "Add to playlist",
                "Add to favorites",
                "Download Ringtone",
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
                        // The action is the search one, so receivers can tell which list the video
                        // came from; the video itself rides as the extra "video".
                        Intent intentAdd = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH");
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
                        // Opens the same fixed address whatever the video; nothing from the video
                        // is put into it.
                        AppUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 3:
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
        // That extra item at index 2 moves the ringtone item to 3 and Cancel to 4.
        final String[] options = {
                "Add to playlist",
                "Add to favorites",
                (SessionPrefs.getDownload(context) == 1) ? "Delete cached file" : "Delete on memory",
                "Download Ringtone",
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
                        Intent intentAdd = new Intent("com.search.forplayer.action.ADD_TO_PLAYLIST_SEARCH");
                        intentAdd.putExtra("video", video);
                        context.sendBroadcast(intentAdd);
                        break;
                    case 1:
                        videoDatabase.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 2:
                        // Removes the file built from the video id, then marks the video not
                        // downloaded and broadcasts a local playlist refresh.
                        String filePath = StoragePaths.CACHE_DIRECTORY + video.getVideoId() + ".mp4";
                        FileUtils.deleteFile(filePath);
                        videoDatabase.setDownloaded(video, 0);
                        context.sendBroadcast(new Intent("com.search.forplayer.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        AppUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 4:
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

    private class SearchViewHolder {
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
