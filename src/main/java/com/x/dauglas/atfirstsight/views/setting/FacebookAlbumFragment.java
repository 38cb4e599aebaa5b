/*
 * Lists the user's Facebook albums from the shared AFFacebookData and opens the photo grid for the
 * album tapped. show stores the parent view in a static field and adds the fragment through the
 * fragment helper; onCreateView keeps its root statically too, so the static cancel can hand both
 * to the helper for closing and then clear them. Selecting an album writes it to AFFacebookData
 * before opening FacebookAlbumPhotoFragment, which reads it back. While the view is resumed a
 * FacebookAlbumViewer mediator is registered and the home UI is disabled, and both are undone when
 * the view is destroyed.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookAlbum;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class FacebookAlbumFragment extends Fragment {

    /**
     * Static so that the static cancel can reach the views of the current instance; only one album
     * list is expected open at a time, and cancel resets both to null.
     */
    private static ViewGroup _root;
    private static ViewGroup _parentView;

    private PtrClassicFrameLayout _ptrFrame;
    private ListViewDataAdapter<AFEntityFacebookAlbum> _adapter;

    @ViewInject(R.id.facebook_albums_listView) private ListView _listView;

    public static void show(ViewGroup v) {
        _parentView = v;
        // The listener closes the list with animation when the back stack pops it.
        AFFacade.getFragmentHelper().add(R.id.default_fragment_2, new FacebookAlbumFragment(), "FacebookAlbumViewer", v, new AFFragmentHelper.OnPopBackStackListener() {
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
        AFFacade.getFragmentHelper().cancel("FacebookAlbumViewer", needAnimation, _root, _parentView);
        _root = null;
        _parentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = (ViewGroup)inflater.inflate(R.layout.fragment_facebook_album, container, false);
        ViewUtils.inject(this, _root);

        _ptrFrame = (PtrClassicFrameLayout) _root.findViewById(R.id.facebook_albums_ptr);
        _ptrFrame.setLastUpdateTimeRelateObject(this);
        _ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Returning false means a pull never starts a refresh, so onRefreshBegin is not
                // reached by dragging.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                AFFacade.get().sendAsyncNotification("msg_disprep");
            }
        });


        _adapter = new ListViewDataAdapter<AFEntityFacebookAlbum>();
        // ViewHolder is an inner class, so the adapter is given this fragment as the enclosing
        // instance it needs to build holders.
        _adapter.setViewHolderClass(this, ViewHolder.class);
        AFFacebookData proxyFacebook = AFFacade.getFacebookData();
        // Seeds the list with whatever albums are already loaded; later loads arrive through
        // notifyDataChanged.
        _adapter.getDataList().addAll(proxyFacebook.getAlbumEntities());
        _listView.setAdapter(_adapter);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AFEntityFacebookAlbum item = _adapter.getItem(position);

                LogUtils.d("clicked on " + item.getName() + " " + item.getUri());
                // Must come before show: the photo fragment reads the selected album while
                // creating its view to title its back button.
                proxyFacebook.setSelectedAlbum(item);
                // The album list's root becomes the photo fragment's parent view.
                FacebookAlbumPhotoFragment.show(_root);
            }
        });

        // A completed right swipe closes the list without animation, since the swipe has already
        // moved it.
        new AFSlipRightHelper(getActivity(), _root, _parentView, null).setOnSlipEndListener(new AFSlipRightHelper.OnSlipEndListener() {
            @Override
            public void onSlipEnd() {
                FacebookAlbumFragment.cancel(false);
            }
        }).start();

        return _root;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new FacebookAlbumViewer(this));
        // Paired with HOME_UI_ENABLE in onDestroyView, so the home screen stays disabled only
        // while this view exists.
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator("FacebookAlbumViewer");
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment("FacebookAlbumViewer");
    }

    @OnClick(R.id.setting_facebook_albums_back)
    public void onBackClicked(View v) {
        cancel(true);
    }

    /**
     * Replaces the list contents with the current album entities rather than appending, so
     * repeated loads never duplicate rows.
     */
    public void notifyDataChanged() {
        AFFacebookData facebookProxy = AFFacade.getFacebookData();

        _adapter.getDataList().clear();
        _adapter.getDataList().addAll(facebookProxy.getAlbumEntities());
        _adapter.notifyDataSetChanged();
    }

    private class ViewHolder extends ViewHolderBase<AFEntityFacebookAlbum> {

        @ViewInject(R.id.facebook_album_item_picture) private ImageView _imageView;
        @ViewInject(R.id.facebook_album_item_name) private TextView _textName;
        @ViewInject(R.id.facebook_album_item_count) private TextView _textCount;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.fragment_facebook_album_item, null);
            ViewUtils.inject(this, view);
            return view;
        }

        @Override
        public void showData(int position, AFEntityFacebookAlbum itemData) {
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.display(_imageView, itemData.getUri());
            _textName.setText(itemData.getName());
            // A count of 12 shows as '12 pics'.
            _textCount.setText(String.format("%d pics", itemData.getCount()));
        }
    }

}
