/*
 * Full-screen preview of the account's own avatar. show() slides the fragment into the second
 * fragment container under the tag "SettingAvatarPreview", and cancel() closes it by that tag. The
 * view holds a one-page ViewPager whose adapter loads the large avatar file into a zoomable
 * PhotoView, falling back to the small one. While visible it registers a
 * SettingAvatarPreviewViewer and asks the home screen to disable its UI; onDestroy undoes both and
 * drops the fragment from the helper.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.AFViewPager;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class SettingAvatarPreviewFragment extends Fragment {
    private AFViewPager _viewPager;

    public static void show() {
        AFFacade.getFragmentHelper().replace(R.anim.imitate_ios_outer_open,
                R.anim.fragment_slide_out_from_left,
                R.anim.imitate_ios_inner_open,
                R.anim.imitate_ios_outer_close,
                R.id.default_fragment_2,
                new SettingAvatarPreviewFragment(), "SettingAvatarPreview");
    }

    public static void cancel() {
        AFFacade.getFragmentHelper().cancel(R.anim.imitate_ios_outer_close,
                "SettingAvatarPreview");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        // Binds the close button's click handler; the pager is looked up by hand.
        ViewUtils.inject(this, view);
        _viewPager = (AFViewPager) view.findViewById(R.id.chat_image_preview_viewpager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once the activity exists, because the adapter builds its BitmapUtils from it.
        _viewPager.setAdapter(new SamplePagerAdapter(getActivity()));
        _viewPager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers a new mediator, while removal happens only in onDestroy, by the
        // name "SettingAvatarPreview".
        AFFacade.get().registerMediator(new SettingAvatarPreviewViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AFFacade.get().removeMediator("SettingAvatarPreview");
        // Re-enables the home UI that onResume disabled.
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment("SettingAvatarPreview");
    }

    /**
     * Exactly one page, at position 0.
     */
    public class SamplePagerAdapter extends PagerAdapter {
        private BitmapUtils _bitmapUtils;

        public SamplePagerAdapter(Context context) {
            _bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * When neither the large nor the small file exists, the PhotoView is still added, left
         * empty, so the pager always has a page for position 0.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            AFAccountData accountData = AFFacade.getAccountData();

            File imageFile;
            PhotoView photoView = new PhotoView(container.getContext());
            imageFile = accountData.buildAvatarPath("large.jpg");
            if (null == imageFile || !imageFile.exists()) {
                // Fall back to the small avatar when the large one is missing
                String fileName = "small.jpg";
                imageFile = accountData.buildAvatarPath(fileName);
                if (null != imageFile && imageFile.exists()) {
                    _bitmapUtils.display(photoView, imageFile.getAbsolutePath());
                }
                container.addView(photoView, 0);
            } else {
                _bitmapUtils.display(photoView, imageFile.getAbsolutePath());
                container.addView(photoView, 0);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }
    }

    @OnClick(R.id.setting_avatar_preview_close)
    public void onCloseClicked(View v) {
        cancel();
    }
}
