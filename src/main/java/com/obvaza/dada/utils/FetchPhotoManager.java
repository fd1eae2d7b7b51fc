package com.obvaza.dada.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obvaza.dada.R;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.view.SearchTypePopWindow;

import java.io.File;

/**
 * Bottom popup that lets the user take a photo or pick one from the gallery. Both start through
 * the Activity's own startActivityForResult so the request codes reach
 * MainActivity.onActivityResult: REQUEST_CAMERA for the camera (the photo is written to
 * picturePath), REQUEST_GALLERY for the gallery (the picked Uri comes back in the result).
 */
public class FetchPhotoManager implements View.OnClickListener {
    private Context mContext;
    private String mPicturePath;
    private SearchTypePopWindow.OnSelectSearchTypeListener mListener;
    private PopupWindow window;

    public FetchPhotoManager(Context context, String picturePath,
            SearchTypePopWindow.OnSelectSearchTypeListener listener) {
        mContext = context;
        mPicturePath = picturePath;
        mListener = listener;
    }

    public void doFecthPicture() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_fetch_photo, null);
        window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.fetch_image_popup_anim);
        window.update();
        // A background is needed so that outside taps and back dismiss the window.
        window.setBackgroundDrawable(new BitmapDrawable());
        // Every way of closing (choice, cancel, outside tap, back) ends in onDismiss.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
        view.findViewById(R.id.pop_fetch_camera).setOnClickListener(this);
        view.findViewById(R.id.pop_fetch_gallery).setOnClickListener(this);
        view.findViewById(R.id.pop_fetch_cancel).setOnClickListener(this);
        // Anchored to the activity's window: the inflated view has no window token of its own.
        window.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (window != null) {
            window.dismiss();
            window = null;
        }
        int id = v.getId();
        if (id == R.id.pop_fetch_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicturePath)));
            ((Activity) mContext).startActivityForResult(intent, RequestCodeConstant.REQUEST_CAMERA);
        } else if (id == R.id.pop_fetch_gallery) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            ((Activity) mContext).startActivityForResult(intent, RequestCodeConstant.REQUEST_GALLERY);
        }
    }
}
