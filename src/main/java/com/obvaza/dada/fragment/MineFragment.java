/*
 * Shows the user's account page: name, round avatar, unread-message count and a list from the mine
 * endpoint. init and onShow both refresh the unread count, user info and avatar; the mine list is
 * fetched by requestData and again on show only while no mine response has succeeded. Tapping the
 * avatar opens a photo picker. _onActivityResult then chains the camera or gallery result into a
 * crop step, saves the cropped bitmap to picturePath and uploads it. A successful upload clears
 * the avatar cache and reloads the image. Every request sends DataHelper.getToken() as the "key"
 * post parameter.
 */
package com.obvaza.dada.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.adapter.MineAdapter;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.MineBean;
import com.obvaza.dada.bean.UnReadedMsgCountBean;
import com.obvaza.dada.bean.UserBean;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.imagedownload.ImgFileManager;
import com.obvaza.dada.parser.MemberIndexParser;
import com.obvaza.dada.parser.MineParser;
import com.obvaza.dada.parser.UnReadedMsgCountParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.FetchPhotoManager;
import com.obvaza.dada.utils.FileUtils;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.utils.UserTools;
import com.obvaza.dada.view.SearchTypePopWindow;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "mine";
	/**
	 * Intent extra key under which the cropped bitmap is read for request REQUEST_ZOOM.
	 */
	private static final String KEY_IMAGE = "data";
	private ListView mListView;
	private MineAdapter mAdapter;
	private TextView mUnReadedMsgView;
	/**
	 * Last successful mine response; while null, the unread click does nothing and onShow
	 * refetches the list.
	 */
	private MineBean mMine;
	private ImageView mAvatar;
	/**
	 * Overlay shown while the photo picker is open and hidden again by the picker's onDismiss.
	 */
	private View mMaskView;

	@Override
	protected int getContentId() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void init() {
		((TextView) getViewById(R.id.mine_username)).setText(DataHelper
				.getUserName());
		mAvatar = getViewById(R.id.mine_avatar);
		mAvatar.setTag(R.id.scale_type, ImageView.ScaleType.FIT_XY);
		mUnReadedMsgView = getViewById(R.id.mine_unread);
		mMaskView = getViewById(R.id.mine_mask);

		mListView = getViewById(R.id.mine_listview);
		mListView.setAdapter(mAdapter = new MineAdapter(mContext));

		mAvatar.setOnClickListener(this);
		mUnReadedMsgView.setOnClickListener(this);

		// Must be set before any photo step: the same path is the camera output, the crop target
		// and the upload source.
		picturePath = FileUtils.getAvatar();

		// These three also run on every onShow, so name, count and avatar refresh when the page
		// returns.
		requestUnReadMsg();
		requestUserInfo();
		loadAvatar();
	}

	@Override
	protected void requestData() {
		requestMine();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_avatar:
			// The picker receives picturePath for its output; only its dismissal is handled here,
			// and onSelect is empty.
			new FetchPhotoManager(mContext, picturePath,
					new SearchTypePopWindow.OnSelectSearchTypeListener() {
						@Override
						public void onSelect(int index) {
						}

						@Override
						public void onDismiss() {
							mMaskView.setVisibility(View.GONE);
						}
					}).doFecthPicture();
			mMaskView.setVisibility(View.VISIBLE);
			break;
		case R.id.mine_unread:
			if (mMine != null) {
				// Opens the message page named in the mine response and resets the shown count to
				// "0" locally, without a request.
				WebViewActivity.launch(mContext, mMine.message.url,
						mMine.message.name);
				mUnReadedMsgView.setText(String.format(
						getString(R.string.un_read_msg), "0"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onShow() {
		// Nothing is refreshed while mContext is null.
		if (mContext != null) {
			requestUnReadMsg();
			requestUserInfo();
			loadAvatar();
			// The list is refetched only if no earlier mine request has succeeded.
			if (mMine == null) {
				requestMine();
			}
		}
	}

	public void _onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crop result is handled whatever the resultCode; the cropped bitmap arrives in the
		// extras under KEY_IMAGE.
		if (requestCode == RequestCodeConstant.REQUEST_ZOOM) {
			if (data != null && data.getExtras() != null) {
				Bitmap photo = data.getExtras().getParcelable(KEY_IMAGE);
				ImgFileManager.saveImage(photo, picturePath);
				// The bitmap can be recycled right after the upload starts, because the upload
				// reads the file saved at picturePath, not the bitmap.
				if (photo != null) {
					requestUploadAvatar();
					photo.recycle();
				}
			}
		} else {
			if(resultCode == Activity.RESULT_OK){
				// A camera shot is already at picturePath and is cropped in place; a gallery pick
				// is cropped from the returned URI into picturePath, and only that case needs
				// data.
				if (requestCode == RequestCodeConstant.REQUEST_CAMERA) {
					UserTools.startPhotoZoom((Activity) mContext,
							Uri.fromFile(new File(picturePath)), picturePath);
				} else if (requestCode == RequestCodeConstant.REQUEST_GALLERY && data != null) {
					UserTools.startPhotoZoom((Activity) mContext,
							data.getData(), picturePath);
				}
			}
		}
		// Called for every request code, including REQUEST_ZOOM.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestUnReadMsg() {
		new HttpRequest<UnReadedMsgCountBean>()
				.setUrl(UrlMaker.getUnReadedMsg())
				.addPostParam("key", DataHelper.getToken())
				.setParser(new UnReadedMsgCountParser())
				.setCallback(new SimpleResponse<UnReadedMsgCountBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<UnReadedMsgCountBean> request,
							UnReadedMsgCountBean result, DataHull dh,
							VolleyResponse.NetworkResponseState state) {
						// On failure the count view is left as it was.
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							mUnReadedMsgView.setVisibility(View.VISIBLE);
							mUnReadedMsgView.setText(String.format(
									getString(R.string.un_read_msg),
									result.count));
						}
					}
				}).add();
	}

	private void requestUserInfo() {
		new HttpRequest<UserBean>().setUrl(UrlMaker.getUserInfo())
				.addPostParam("key", DataHelper.getToken())
				.setParser(new MemberIndexParser())
				.setCallback(new SimpleResponse<UserBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<UserBean> request, UserBean result,
							DataHull dh, VolleyResponse.NetworkResponseState state) {
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							// The name is also stored in DataHelper, which init reads to show a
							// name before this request answers.
							DataHelper.setUserName(result.userName);
							((TextView) getViewById(R.id.mine_username))
									.setText(result.userName);
						}
					}
				}).add();
	}

	private void requestMine() {
		// Content stays visible while loading; only a success calls finish and fills the list.
		showLoadingShowContent();
		new HttpRequest<MineBean>()
				.setUrl(UrlMaker.getMine())
				.addPostParam("key", DataHelper.getToken())
				.setParser(new MineParser())
				.setCallback(new SimpleResponse<MineBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<MineBean> request, MineBean result,
							DataHull dh, VolleyResponse.NetworkResponseState state) {
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							MineFragment.this.finish();
							mMine = result;
							mAdapter.setList(result.list);
						}
					}
				}).add();
	}

	private String picturePath;

	private void requestUploadAvatar() {
		((BaseActivity) mContext).showLoadingDialog();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", DataHelper.getToken()));
		FileUtils.uploadFile(UrlMaker.getModAvatar(), picturePath, params,
				new FileUtils.OnUploadListener() {

					@Override
					public void onUpload(final boolean success) {
						// The outcome is posted through the application's handler before the
						// dialog and views are touched.
						DadaApplication.getInstance().mHandler
								.post(new Runnable() {

									@Override
									public void run() {
										((BaseActivity) mContext)
												.dismissLoadingDialog();
										if (!success) {
											ToastUtils
													.showToast(R.string.mod_avatar_fail);
										} else {
											// The cached image for the avatar URL is dropped so
											// the following load fetches the new picture instead
											// of reusing the old one.
											UserTools.clearAvatarCache(DataHelper.getAvatar());
											loadAvatar();
										}
									}
								});

					}
				});
	}

	private void loadAvatar() {
		// Shows avatar_big until the download finishes and draws the image in the round style with
		// FIT_XY scaling.
		ImageDownloader.getInstance().download(mAvatar,
				DataHelper.getAvatar(), R.drawable.avatar_big, ImageView.ScaleType.FIT_XY,
				new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
	}

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	public int getContainerId() {
		return R.id.main_content;
	}

}
