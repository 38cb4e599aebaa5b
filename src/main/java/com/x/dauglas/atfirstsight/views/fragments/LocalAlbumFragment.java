/*
 * Shows the photos from the album proxy in a grid inside a pull-to-refresh frame, as an overlay
 * screen. A pull sends album_open_more asynchronously. When LocalAlbumViewer later receives
 * album_ui_more, notifyAlbumMore reloads the grid from the proxy and closes the refresh header.
 * The select button queues each selected item as a pending picture message, broadcasts msg_pend
 * and a statistics event, and then closes the screen. The mediator is registered in onResume and
 * removed in onDestroyView.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.AFProxyAlbum;
import com.x.dauglas.atfirstsight.main.models.items.AFAlbumItem;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.views.adapters.AFAlbumViewHolder;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class LocalAlbumFragment extends Fragment {
    @ViewInject(R.id.album_grid)
    private GridView _gridAlbum;

    private PtrClassicFrameLayout _ptrFrame;
    private ListViewDataAdapter<AFAlbumItem> _adapter;

    public LocalAlbumFragment() {
    }

    public static void show() {
        // The fragment tag is LocalAlbumViewer.NAME, the same string cancel and onDestroyView use
        // to find it again.
        AFFacade.getFragmentHelper().add(R.id.default_fragment_2, new LocalAlbumFragment(), LocalAlbumViewer.NAME);
    }

    public static void cancel() {
        AFFacade.getFragmentHelper().cancel(R.anim.flip_ltr_close, LocalAlbumViewer.NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        // Injects _gridAlbum and binds the @OnClick methods below against this inflated view.
        ViewUtils.inject(this, view);
        _ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.album_ptr);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d("onViewCreated");

        AFProxyAlbum proxyAlbum = AFFacade.getAlbumProxy();
        _adapter = new ListViewDataAdapter<>(new ViewHolderCreator<AFAlbumItem>() {
            @Override
            public ViewHolderBase<AFAlbumItem> createViewHolder() {
                return new AFAlbumViewHolder();
            }
        });
        // Clearing before addAll makes the adapter list match the proxy's current albums exactly,
        // with no items left from before.
        _adapter.getDataList().clear();
        _adapter.getDataList().addAll(proxyAlbum.getAlbums());
        _gridAlbum.setAdapter(_adapter);
        _gridAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(String.format("click on grid {%d, %d}", position, id));
            }
        });

        _ptrFrame.setLastUpdateTimeRelateObject(this);
        _ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A refresh may only start when the grid can't scroll further up, so a pull in the
                // middle of the grid scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Sent asynchronously; the grid reloads only once album_ui_more comes back through
                // LocalAlbumViewer.
                AFFacade.get().sendAsyncNotification("album_open_more");
            }
        });
        _ptrFrame.setResistance(1.7f);
        // A release fires refresh only when the header is pulled past 1.2 times its height.
        // Because pull-to-refresh is off below, the refresh starts on release rather than as soon
        // as that point is reached.
        _ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        _ptrFrame.setDurationToClose(200);
        _ptrFrame.setDurationToCloseHeader(1000);
        _ptrFrame.setPullToRefresh(false);
        // The header stays visible until notifyAlbumMore calls refreshComplete.
        _ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While registered, album_ui_more reaches notifyAlbumMore on this fragment.
        AFFacade.get().registerMediator(new LocalAlbumViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the mediator here stops notifyAlbumMore from being called on a fragment whose
        // view is gone.
        AFFacade.get().removeMediator(LocalAlbumViewer.NAME);
        AFFacade.getFragmentHelper().removeFragment(LocalAlbumViewer.NAME);
    }

    @OnClick({R.id.album_top_exit, R.id.album_bottom_exit})
    public void onExitClicked(View v) {
        cancel();
    }

    @OnClick(R.id.album_bottom_clear)
    public void onClearClicked(View v) {
        AFProxyAlbum proxyAlbum = AFFacade.getAlbumProxy();
        proxyAlbum.unselectAll();
        // Redraws the grid so each cell rebinds from the items after unselectAll.
        _adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.album_bottom_select)
    public void onSelectClicked(View v) {
        MessageData proxyMessage = AFFacade.getMessageData();
        AFProxyAlbum proxyAlbum = AFFacade.getAlbumProxy();
        List<AFAlbumItem> picked = proxyAlbum.getSelectedItems();
        // With nothing selected, no message or statistic is sent, but the screen still closes
        // below.
        if (!picked.isEmpty()) {
            for (AFAlbumItem item : picked) {
                proxyMessage.addPendingMessage(MessageData.MsgContentType.kPICTURE, item);
            }
            AFFacade.get().sendAsyncNotification("msg_pend");
            AFFacade.get().sendNotification("stat_contact", AFStatType.CONTACT_TYPE.CONTACT_TYPE_PHOTO_FROM_LIBRARY);
        }
        // The view argument is not read, so passing null is fine.
        onExitClicked(null);
    }

    public void notifyAlbumMore() {
        AFProxyAlbum proxyAlbum = AFFacade.getAlbumProxy();
        _adapter.getDataList().clear();
        _adapter.getDataList().addAll(proxyAlbum.getAlbums());
        _adapter.notifyDataSetChanged();
        // Closes the refresh header that was kept open while loading.
        _ptrFrame.refreshComplete();
    }
}
