/*
 * Supplies a grid of emotion preview images for one emotion package. Each cell is a single
 * ImageView kept in a ViewHolder stored in the row's tag. Its bitmap comes from the shared emotion
 * data store, looked up by a key built from the package id and the item's preview name. A null
 * package is shown as an empty grid.
 */
package com.x.dauglas.atfirstsight.views.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionItem;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionPackage;

public class AFEmotionGridAdapter extends BaseAdapter {

    private Context _context;
    /**
     * May be null; getCount then reports 0, so the grid never asks for views or items.
     */
    private AFEmotionPackage _package;

    /**
     * Cached in each inflated row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView img;
    }

    public AFEmotionGridAdapter( Context context, AFEmotionPackage p ) {
        super();
        _context = context;
        _package = p;
    }

    @Override
    public int getCount() {
        // Treating a null package as zero items keeps the grid empty without touching the list.
        return _package == null ? 0: _package.items.size();
    }

    @Override
    public Object getItem(int position) {
        return _package.items.get( position );
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are stable only while the package's item list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached. Otherwise the holder stored in the tag is reused.
        if ( convertView == null ) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE );
            // Passing the parent with attachToRoot false applies the grid's layout parameters
            // without adding the view twice.
            convertView = inflater.inflate( R.layout.viewpager_chat_emo_item, parent, false );
            holder.img = (ImageView)convertView.findViewById( R.id.session_emotion_item_img );
            convertView.setTag( holder );
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        AFEmotionItem item = _package.items.get( position );
        AssetManager assets = _context.getAssets();
        // The key joins the package id and the item's preview name with a slash; package id "p1"
        // and preview "a.png" give "p1/a.png".
        Bitmap b = AFFacade.getEmotionData().getBitmap( _package.id + "/" + item.preview );
        holder.img.setImageBitmap( b );

        return convertView;
    }
}
