/*
 * Binds program entries to grid cells that show a title with its HTML tags stripped and a
 * thumbnail that fades in. The thumbnail is fetched directly through the shared Volley
 * ImageLoader, and a tap opens TimelineActivity with the program's menu id and name. The class
 * keeps its own list in mProgramList, and getCount, getItem, setData and onClick all use that list
 * rather than the inherited one. It takes only baseContext from the base class. Each image view is
 * tagged with the URL it is bound to, so a reply that arrives after the cell was recycled is
 * ignored.
 */
package com.caldavo.gater.anisearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.caldavo.gater.anisearch.R;
import com.caldavo.gater.anisearch.TimelineActivity;
import com.caldavo.gater.anisearch.http.volley.KidsTimeVolley;
import com.caldavo.gater.anisearch.model.ProgramPageModel;
import com.caldavo.gater.anisearch.util.DeviceUtil;
import com.caldavo.gater.anisearch.util.StringUtil;

import java.util.List;

@SuppressLint("NewApi")
public class ProgramGridAdapter extends KidsTimeBaseAdapter<ProgramPageModel.PgmInfoClass> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Null after the single-argument constructor until setData runs, and getCount reads it without
     * a null check.
     */
    private List<ProgramPageModel.PgmInfoClass> mProgramList;
    DisplayMetrics displayMetrics;
    int deviceWidth;
    int deviceHeight;
    private PostGridViewHolder mViewHolder;

    public ProgramGridAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public ProgramGridAdapter(Context context, List<ProgramPageModel.PgmInfoClass> pgmList) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mProgramList = pgmList;
    }

    public void setData(List<ProgramPageModel.PgmInfoClass> pgmList) {
        mProgramList = pgmList;
    }

    public int getCount() {
        return mProgramList.size();
    }

    public ProgramPageModel.PgmInfoClass getItem(int position) {
        return mProgramList.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0, so an item id cannot tell cells apart; the position tag is used
        // for that instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null) {
            v = mInflater.inflate(R.layout.program_grid_cell, null);
        }

        final TextView contentTextView = ((TextView) v.findViewById(R.id.contentTextView));
        final FrameLayout imageMovieLayout = (FrameLayout) v.findViewById(R.id.imageMovieLayout);
        final ImageView postImageView = ((ImageView)v.findViewById(R.id.postImageView));

        final FrameLayout layout = (FrameLayout) v.findViewById(R.id.playButtonLayout);
        final ImageView view = (ImageView)v.findViewById(R.id.playButtonImageView);

        final LinearLayout pgmGridCellLayout = (LinearLayout) v.findViewById(R.id.pgmGridCellLayout);

        final LinearLayout imageShadowLayout = (LinearLayout)v.findViewById(R.id.imageShadowLayout);
        final TextView vodTextview = ((TextView) v.findViewById(R.id.vodTextview));

        // Display metrics are re-read into these fields on every bind.
        displayMetrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;

        String pgmName = StringUtil.delHtmlTag(getItem(position).pgmNm);
        // A freshly inflated TextView has no layout yet and reports 0 lines, so the title gets a
        // trailing newline and takes two lines. A recycled view reports the line count of its
        // previous title, so the newline is added only when that earlier title fit on one line.
        if(contentTextView.getLineCount()<2){
        	pgmName = pgmName + "\n";
        }
        contentTextView.setText(pgmName);
        pgmGridCellLayout.setTag(position);
        pgmGridCellLayout.setOnClickListener(this);

        // ===============================
        // 이미지 노출
        // ===============================
        imageShadowLayout.setVisibility(View.GONE);
        // Clears the previous image and error label first, so a recycled cell never shows the last
        // item's picture while the new one loads.
        postImageView.setImageDrawable(null);
        vodTextview.setVisibility(View.GONE);

        final String pgmImageUrl = getItem(position).apndImgUrl;
        // The cell remembers the URL it is bound to; a reply for an earlier binding of a recycled
        // cell is dropped.
        postImageView.setTag(pgmImageUrl);
        // A null or empty URL sends no request and shows the failure label at once.
        if(pgmImageUrl!=null && pgmImageUrl.length()!=0){
            imageMovieLayout.setVisibility(View.VISIBLE);
            // Volley's ImageLoader calls onResponse at once, with isImmediate true and a null
            // bitmap, when the image is not cached, then again when it arrives. The null check
            // skips that first call.
            KidsTimeVolley.getImageLoader().get(getItem(position).apndImgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure reported for a URL that no longer matches the view's tag belongs
                    // to an earlier binding and is dropped.
                    if (!pgmImageUrl.equals(postImageView.getTag())) {
                        return;
                    }
                    vodTextview.setVisibility(View.VISIBLE);
                    vodTextview.setText("image load failed");
                }
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(response.getBitmap() != null && pgmImageUrl.equals(postImageView.getTag())){
                        vodTextview.setVisibility(View.GONE);
                        Bitmap bitmap = response.getBitmap();
                        // Scaled through DeviceUtil with 360 and 240 as the size arguments before
                        // display.
                        bitmap = DeviceUtil.getDeviceOptimalResizedBitmap(mContext, bitmap, 360, 240);
                        // Drawable[] array to hold the layer
                        Drawable[] layers = new Drawable[2];
                        // Fill the array with ColorDrawable and BitmapDrawable
                        layers[0] = new ColorDrawable(baseContext.getResources().getColor(android.R.color.transparent));
                        // Setting the bitmap into BitmapDrawable
                        layers[1] = new BitmapDrawable(baseContext.getResources(), bitmap);
                        // The transition runs from a transparent layer to the bitmap, so the image
                        // fades in over 700 ms.
                        TransitionDrawable td =  new TransitionDrawable(layers);
                        postImageView.setImageDrawable(td);
                        td.startTransition(700);
                    }
                }
            });
        }else{
            vodTextview.setVisibility(View.VISIBLE);
            vodTextview.setText("image load failed");
        }
        return v;
    }

    @Override
    protected void finalize() throws Throwable {
        // Nulls the inflater, list and context only when the garbage collector finalizes the
        // adapter.
        this.free();
        super.finalize();
    }

    private void free(){
        mInflater = null;
        mProgramList = null;
        mContext = null;
    }

    /**
     * Holds one field for each cell view that getView looks up; the constructor only sets them all
     * to null.
     */
    class PostGridViewHolder {

        public TextView contentTextView;
        public ImageView postImageView;

        public FrameLayout imageMovieLayout;

        // video view
        public FrameLayout playButtonLayout;
        public ImageView playButtonImageView;

        public LinearLayout pgmGridCellLayout;

        public LinearLayout imageShadowLayout;
        public TextView vodTextview;

        PostGridViewHolder() {

            contentTextView = null;

            postImageView = null;

            imageMovieLayout = null;
            playButtonLayout = null;
            playButtonImageView = null;

            pgmGridCellLayout = null;

            imageShadowLayout = null;
            vodTextview = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pgmGridCellLayout:
                // The Integer position set on pgmGridCellLayout in getView, used as an index into
                // mProgramList.
                int position = (Integer)v.getTag();
                Intent intent = new Intent(mContext, TimelineActivity.class);
                intent.putExtra("pgmMenuId", mProgramList.get(position).pgmMenuId);
                intent.putExtra("PGM_NAME", mProgramList.get(position).pgmNm);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
