/*
 * A list adapter for a share chooser that shows one row per resolved app, with its label and icon,
 * and adds a final "More" row. setTargetList must run before the list asks for the count or rows,
 * because both lists start as null. It appends an empty ResolveInfo to the caller's list, so 3
 * apps give a count of 4, and row 3 is drawn as "More" with a hidden icon. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.statistics.AFStatType;

import java.util.List;

class ShareListAdapter extends BaseAdapter
{
    List<ResolveInfo> targetList;
    List<AFStatType.INVITE_TYPE> typeList;

    /**
     * Appends to the list passed in rather than a copy, so that list must accept add; an
     * unmodifiable list throws UnsupportedOperationException.
     */
    public void setTargetList(List<ResolveInfo> AppList, List<AFStatType.INVITE_TYPE> typeInfoList)
    {
        this.targetList = AppList;
        this.typeList = typeInfoList;
        // Add "More" Manually
        ResolveInfo resolveInfoOther = new ResolveInfo();
        this.targetList.add(resolveInfoOther);
    }

    @Override
    public int getCount()
    {
        return targetList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return targetList.get(position);
    }

    /**
     * Indexed by the same positions as targetList, giving the invite type for a row.
     */
    public AFStatType.INVITE_TYPE getItemType(int position)
    {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    private class ViewHolder
    {
        ImageView icon;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Uses AFFacade's activity for the package manager and inflater, so it assumes that
        // activity is available when rows are drawn.
        PackageManager manager = AFFacade.getActivity().getPackageManager();
        LayoutInflater inflater = (LayoutInflater) AFFacade.getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.share_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.share_app_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.share_app_icon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last position is the added empty entry, which has no activityInfo, so it must take
        // this branch before any label or icon is loaded.
        if (position == targetList.size() - 1) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.name.setText("More");
        }
        else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.name.setText(targetList.get(position).loadLabel(manager));
            holder.icon.setImageDrawable(manager.getApplicationIcon(targetList.get(position)
                    .activityInfo.applicationInfo));
        }
        convertView.setTag(holder);
        return convertView;
    }

}
