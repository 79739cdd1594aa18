/*
 * Draws one episode row from a VideoListData. The background follows isSelected, the title colour
 * follows a viewed flag in shared preferences, and a YouTube thumbnail with a play button appears
 * only when apndVodUrl yields a video ID. The layout is inflated once per instance, so a recycled
 * row only rebinds.
 */
package com.caldavo.gater.anisearch.view;

import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * 에피소드 목록의 한 줄. setData 뒤에 initLayoutHolder 를 불러야 한다. 탭은 목록의 item listener 가 받는다.
 */
public class CompTLVodView extends FrameLayout {

    /**
     * Holds the construction context, which is used for the inflater and the preferences.
     */
    private Context context = null;

    public FrameLayout vodCellLayout;
    public FrameLayout playButtonLayout;

    public ImageView playButtonImageView;
    public NetworkImageView vodImageView;
    public FrameLayout imageMovieLayout;
    public TextView videoTitleText;

    private TimeLineModel.TimelineVideoClass.VideoListData vodListData;

    public CompTLVodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public CompTLVodView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public void setData(TimeLineModel.TimelineVideoClass.VideoListData data) {
        this.vodListData = data;
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the cell is added under this FrameLayout and the call returns
        // this view, so the lookups below search this view.
        View cellView = inflater.inflate(R.layout.component_vodlist_cell, this, true);

        vodCellLayout = (FrameLayout) KidsTimeViewHolder.get(cellView, R.id.vodCellLayout);
        playButtonLayout = (FrameLayout) KidsTimeViewHolder.get(cellView, R.id.playButtonLayout);
        playButtonImageView = (ImageView) KidsTimeViewHolder.get(cellView, R.id.playButtonImageView);
        vodImageView = (NetworkImageView) KidsTimeViewHolder.get(cellView, R.id.vodImageView);
        imageMovieLayout = (FrameLayout) KidsTimeViewHolder.get(cellView, R.id.imageMovieLayout);
        videoTitleText = (TextView) KidsTimeViewHolder.get(cellView, R.id.videoTitleText);
    }

    public View initLayoutHolder(View convertView) {
        // convertView is ignored; this view is always returned, already bound.
        setValue();
        return this;
    }

    /** 지금 재생하는 줄의 모습 */
    public void setSelectedState() {
        imageMovieLayout.setBackgroundResource(R.color.color_e3807f_50A);
        vodCellLayout.setBackgroundResource(R.color.color_e3807f_50A);
    }

    private void setValue() {
        // The else branch puts the selector back, which a recycled row needs after it was shown as
        // selected.
        if (vodListData.isSelected) {
            setSelectedState();
        } else {
            imageMovieLayout.setBackgroundResource(R.drawable.video_item_selector);
            vodCellLayout.setBackgroundResource(R.drawable.video_item_selector);
        }
        // TimelineActivity 가 이미 연 에피소드에 남긴 표시(kidstime_vod_select_no/<pgmMenuId>/<feedId>)
        SharedPreferences prefs = context.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        // Program "12" and feed "345" read the key "kidstime_vod_select_no/12/345"; a missing key
        // counts as not viewed.
        String pgmMenuId = prefs.getString("kidstime_current_pgm_menu_id", "");
        boolean viewed = prefs.getBoolean("kidstime_vod_select_no/" + pgmMenuId + "/" + vodListData.feedId, false);
        // The colour is set on every bind because rows are reused between episodes.
        videoTitleText.setTextColor(getResources().getColor(viewed ? R.color.color_9a8ab6 : R.color.color_434141));

        String vodId = StringUtil.getYoutubeVodID(vodListData.apndVodUrl);
        // A null ID (no URL, or neither "v=" nor "youtu.be/" in it) hides the play button and
        // leaves the thumbnail URL null.
        playButtonLayout.setVisibility(vodId != null ? View.VISIBLE : View.GONE);
        String vodImgUrl = vodId == null ? null : StringUtil.getYoutubeThumbnailURL(vodId,
                VerifyYouTubeURL.YOUTUBE_THUMBNAIL_QUALITY.HQ);

        videoTitleText.setText(vodListData.feedTitle);
        // Uses the shared Volley image loader, so thumbnails come from its memory cache when they
        // are there.
        vodImageView.setImageUrl(vodImgUrl, KidsTimeVolley.getImageLoader());
    }
}
