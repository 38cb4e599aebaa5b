/*
 * Renders one album grid cell as a thumbnail plus a selection checkbox, for the cube list adapter.
 * createView inflates the cell and injects the annotated views. showData then binds each item, and
 * the checkbox writes its state straight back into the bound item.
 */
package com.x.dauglas.atfirstsight.views.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.items.AFAlbumItem;

import in.srain.cube.views.list.ViewHolderBase;

/**
 * The cube list base class creates one holder per cell view, calls createView once, then calls
 * showData each time the cell is bound to an item.
 */
public class AFAlbumViewHolder extends ViewHolderBase<AFAlbumItem> {

    @ViewInject(R.id.album_item_img)
    private ImageView _pict;

    @ViewInject(R.id.album_item_check)
    private CheckBox _selector;

    @Override
    public View createView(LayoutInflater inflater) {

        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        final View view = inflater.inflate( R.layout.fragment_album_item, null );
        // Fills _pict and _selector from the view ids in their annotations; showData relies on
        // this having run first.
        ViewUtils.inject( this, view );

        return view;
    }

    @Override
    public void showData(int position, AFAlbumItem itemData) {

        // Decodes the full file at thumbPath on the calling thread at every bind, with no caching.
        Bitmap b =  BitmapFactory.decodeFile( itemData.thumbPath );
        _pict.setImageBitmap( b );

        boolean s= itemData.selected;
        _selector.setChecked( s );
        // The tag is overwritten on every bind, so after the cell is recycled a click updates the
        // item currently shown rather than the first one bound.
        _selector.setTag( itemData );
        _selector.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // proxy里面的真实数据
                CheckBox c = (CheckBox)v;
                // The item is read back from the tag instead of captured from showData, so the
                // listener follows whatever item the recycled cell holds now.
                AFAlbumItem i = (AFAlbumItem)c.getTag();
                i.selected = c.isChecked();


            }
        } );


    }
}
