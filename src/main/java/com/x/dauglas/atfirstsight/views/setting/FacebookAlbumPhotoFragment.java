/*
 * Shows the photos of the album selected in AFFacebookData as a grid and lets the user pick one to
 * send off as an upload. Loading runs through the pull-to-refresh frame: it refreshes on its own
 * shortly after creation, onRefreshBegin sends fb_album_op_photos, and FacebookAlbumPhotoViewer
 * calls notifyDataChanged when the photos change, which refills the grid from the temporary photo
 * list and closes the header. Tapping a photo shows a blocking spinner and sends update_photo; the
 * viewer later calls notifyUploadOkay or notifyUpdateFailed, which dismiss it and show an alert.
 * Like the album list, it keeps its root and parent view in static fields for the static cancel.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookAlbum;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookPhoto;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class FacebookAlbumPhotoFragment extends Fragment {

    /**
     * Static for the same reason as in the album list; _parentView is the album list's root when
     * the grid is opened from there.
     */
    private static ViewGroup _root;
    private static ViewGroup _parentView;
    /**
     * Created on each grid tap and dismissed by the two upload result methods.
     */
    private ProgressDialog _progress;
    private PtrClassicFrameLayout _ptrFrame;
    private ListViewDataAdapter<AFEntityFacebookPhoto> _adapter;

    @ViewInject(R.id.facebook_album_photos_gridview) private GridView _gridView;
    @ViewInject(R.id.facebook_album_photos_button_back) private Button _btnBack;

    public static void show(ViewGroup v) {
        _parentView = v;
        AFFacade.getFragmentHelper().add(R.id.default_fragment_2, new FacebookAlbumPhotoFragment(), FacebookAlbumPhotoViewer.NAME, v, new AFFragmentHelper.OnPopBackStackListener() {
            @Override
            public void onPopBackStack() {
                cancel(true);
            }

            @Override
            public void onReshow() {

            }
        });
    }

    public static void cancel(boolean needAnimation) {
        AFFacade.getFragmentHelper().cancel(FacebookAlbumPhotoViewer.NAME, needAnimation, _root, _parentView);
        _root = null;
        _parentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = (ViewGroup) inflater.inflate(R.layout.fragment_facebook_album_photos, container, false);
        ViewUtils.inject(this, _root);

        AFFacebookData proxyFacebook = AFFacade.getFacebookData();
        AFEntityFacebookAlbum entity = proxyFacebook.getSelectedAlbum();
        // With no selected album the back button keeps its layout text.
        if(entity != null) {
            _btnBack.setText(entity.getName());
        }

        _adapter = new ListViewDataAdapter<AFEntityFacebookPhoto>(new ViewHolderCreator<AFEntityFacebookPhoto>() {
            @Override
            public ViewHolderBase<AFEntityFacebookPhoto> createViewHolder() {
                return new ViewHolder();
            }
        });
        _gridView.setAdapter(_adapter);
        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(String.format("click on grid {%d, %d}", position, id));
                AFEntityFacebookPhoto photoItem = _adapter.getItem(position);
                // Not cancelable, so the user waits for the viewer to report the upload result
                // before using the grid again.
                _progress = new ProgressDialog(getActivity());
                _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _progress.setIndeterminate(false);
                _progress.setCancelable(false);
                _progress.show();
                // The tapped photo entity travels as the notification body.
                AFFacade.get().sendAsyncNotification("update_photo", photoItem);
            }
        });

        _ptrFrame = (PtrClassicFrameLayout) _root.findViewById(R.id.facebook_album_photos_ptr);
        _ptrFrame.setLastUpdateTimeRelateObject(this);
        _ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A refresh only starts when the grid cannot scroll further up, so a pull in the
                // middle of the grid just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                AFFacade.get().sendAsyncNotification("fb_album_op_photos");
            }
        });
        // A resistance of 1.7 slows the header against the finger, and a ratio of 1.2 means the
        // pull must pass 1.2 times the header height; with pullToRefresh false the refresh fires
        // on release rather than when that point is reached, and the header stays shown until
        // refreshComplete.
        _ptrFrame.setResistance(1.7f);
        _ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        _ptrFrame.setDurationToClose(200);
        _ptrFrame.setDurationToCloseHeader(1000);
        _ptrFrame.setPullToRefresh(false);
        _ptrFrame.setKeepHeaderWhenRefresh(true);
        // Starts the first load on its own 200 ms after the view is created, so opening the grid
        // needs no pull.
        _ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                _ptrFrame.autoRefresh();
            }
        }, 200);

        // A finished right swipe closes only this grid, without animation.
        new AFSlipRightHelper(getActivity(), _root, _parentView, null).setOnSlipEndListener(new AFSlipRightHelper.OnSlipEndListener() {
            @Override
            public void onSlipEnd() {
                FacebookAlbumPhotoFragment.cancel(false);
            }
        }).start();

        return _root;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new FacebookAlbumPhotoViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(FacebookAlbumPhotoViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(FacebookAlbumPhotoViewer.NAME);

    }

    @OnClick(R.id.facebook_album_photos_btn_back)
    public void onBackClicked(View v) {
        cancel(true);
    }

    /**
     * Cancel closes both the grid and the album list beneath it, going back past the album screen.
     */
    @OnClick(R.id.facebook_album_photos_btn_cancel)
    public void onCancelClicked(View v) {
        cancel(true);
        FacebookAlbumFragment.cancel(true);
    }

    /**
     * Called through the viewer; besides replacing the grid items it ends the refresh started by a
     * pull or by the automatic first load.
     */
    public void notifyDataChanged() {
        AFFacebookData facebookData = AFFacade.getFacebookData();

        _adapter.getDataList().clear();
        _adapter.getDataList().addAll(facebookData.getTempPhotos());
        _adapter.notifyDataSetChanged();

        _ptrFrame.refreshComplete();
    }

    /**
     * Dismisses the spinner before showing the alert; the viewer closes both screens shortly after
     * this call.
     */
    public void notifyUploadOkay() {
        _progress.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("upload picture okay");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Only dismisses and reports; the grid stays open so another photo can be tried.
     */
    public void notifyUpdateFailed() {
        _progress.cancel();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("upload picture failed! please check network before try again.");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    private class ViewHolder extends ViewHolderBase<AFEntityFacebookPhoto> {

        @ViewInject(R.id.facebook_photo_item_picture) private ImageView _imageView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.fragment_facebook_album_photos_item, null);
            ViewUtils.inject(this, view);
            return view;
        }

        @Override
        public void showData(int position, AFEntityFacebookPhoto itemData) {
            // Each bound cell loads its picture from the photo's picture URI into the holder's
            // ImageView.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.display(_imageView, itemData.getPictureUri());
        }
    }
}
