/*
 * Renders one video cell with a YouTube thumbnail, a title and a selection background, filled from
 * a VideoListData given to setData. initLayoutHolder applies that entry. If the entry has no
 * running time yet, it also starts YoutubeInfoRequestTask, which fetches the video's JSON feed on
 * a background thread, formats the duration on the UI thread and stores it back into that same
 * entry. setData must come before initLayoutHolder, because setValue reads the entry without a
 * null check.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.TimeLineModel;
import com.caldavo.gater.anisearch.util.KidsTimeViewHolder;
import com.caldavo.gater.anisearch.util.StringUtil;
import com.caldavo.gater.anisearch.util.VerifyYouTubeURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompFavoriteView extends FrameLayout {

    private Context context = null;

    public FrameLayout vodCellLayout;
    public FrameLayout playButtonLayout;

    public ImageView playButtonImageView;
    public NetworkImageView vodImageView;
    public FrameLayout imageMovieLayout;
    public TextView videoTitleText;

    /**
     * The entry currently bound to this cell; each setData call replaces it.
     */
    private TimeLineModel.TimelineVideoClass.VideoListData vodListData;

    public CompFavoriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    public CompFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public CompFavoriteView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public void setData(TimeLineModel.TimelineVideoClass.VideoListData data) {
        this.vodListData = data;
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, and each child below is looked up from the inflated
        // root.
        View cellView = inflater.inflate(R.layout.component_vodlist_header_cell, this, true);

        vodCellLayout = (FrameLayout) KidsTimeViewHolder.get(cellView, R.id.vodCellLayout);
        playButtonLayout = (FrameLayout) KidsTimeViewHolder.get(cellView, R.id.playButtonLayout);
        playButtonImageView = (ImageView) KidsTimeViewHolder.get(cellView, R.id.playButtonImageView);
        vodImageView = (NetworkImageView) KidsTimeViewHolder.get(cellView, R.id.vodImageView);
        imageMovieLayout = (FrameLayout) KidsTimeViewHolder.get(cellView, R.id.imageMovieLayout);
        videoTitleText = (TextView) KidsTimeViewHolder.get(cellView, R.id.videoTitleText);

    }

    public View initLayoutHolder(View convertView) {
        setValue();
        return this;
    }

    private void setValue() {
        // A null runningTime means no duration has been stored yet. It stays null until a reply is
        // parsed, so binding the same entry again before then starts another request.
        if (vodListData.runningTime == null) {
            String vodId = StringUtil.getYoutubeVodID(vodListData.apndVodUrl);
            String youtubeUrl = "http://gdata.youtube.com/feeds/api/videos/" + vodId + "?alt=json";

            new YoutubeInfoRequestTask().execute(youtubeUrl);
        }
        // A selected entry gets a fixed translucent colour on both layouts. Otherwise both get the
        // item selector drawable.
        if (vodListData.isSelected) {
            imageMovieLayout.setBackgroundResource(R.color.color_e3807f_50A);
            vodCellLayout.setBackgroundResource(R.color.color_e3807f_50A);
        } else {
            imageMovieLayout.setBackgroundResource(R.drawable.video_item_selector);
            vodCellLayout.setBackgroundResource(R.drawable.video_item_selector);
        }
        // The thumbnail URL uses the same video id as the request above, in HQ quality, and is
        // loaded through the shared Volley image loader.
        String vodImgUrl = StringUtil.getYoutubeThumbnailURL(StringUtil.getYoutubeVodID(vodListData.apndVodUrl),
                VerifyYouTubeURL.YOUTUBE_THUMBNAIL_QUALITY.HQ);

        videoTitleText.setText(vodListData.feedTitle);
        vodImageView.setImageUrl(vodImgUrl, KidsTimeVolley.getImageLoader());
    }

    class YoutubeInfoRequestTask extends AsyncTask<String, String, String> {
        // The entry this request was made for; the cell may be bound to another one by the reply.
        private final TimeLineModel.TimelineVideoClass.VideoListData requestedData = vodListData;

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject json;
            try {
                if (result != null) {
                    json = new JSONObject(result);
                    json = json.getJSONObject("entry");
                    json = json.getJSONObject("media$group");
                    JSONArray arr = json.getJSONArray("media$content");
                    json = arr.getJSONObject(0);

                    String time = json.getString("duration"); //runtime

                    // Splits the seconds into hours, minutes and seconds, and pads with zeros only
                    // the parts that follow a larger unit. Examples: 3725 becomes hour 1 with 125
                    // left, then minute 2 and second 5, giving "1:02:05". 65 gives "1:05" and 42
                    // gives "42".
                    int sec = Integer.parseInt(time);
                    int min = 0;
                    int hour = 0;

                    if (sec >= 3600) {
                        hour = sec / 3600;
                        sec = sec % 3600;
                    }

                    if (sec >= 60) {
                        min = sec / 60;
                        sec = sec % 60;
                    }
                    if (hour != 0) {
                        time = "" + hour + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
                    } else {
                        if (min != 0) {
                            time = "" + min + ":" + String.format("%02d", sec);
                        } else {
                            time = "" + sec;
                        }
                    }

                    // The result is stored in the entry captured when the task was created, not in
                    // the view's current entry.
                    requestedData.runningTime = time;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
