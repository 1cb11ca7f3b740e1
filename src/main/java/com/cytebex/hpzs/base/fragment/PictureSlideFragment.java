/*
 * Shows one zoomable picture as a page, created through newInstance so the url lives in the
 * fragment arguments and survives recreation. Three keywords select bundled sample images. Any
 * other value is resolved and loaded with Glide, and the PhotoViewAttacher is refreshed once the
 * picture arrives. A drawable-level animation started in onCreateView runs until onDestroyView
 * cancels it.
 */
package com.cytebex.hpzs.base.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.util.HttpBaseUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureSlideFragment extends Fragment {

    private ImageView imageView;
    private String url;
    private PhotoViewAttacher mAttacher;
    private ObjectAnimator animator;

    public static PictureSlideFragment newInstance(String url) {
        PictureSlideFragment pictureSlideFragment = new PictureSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        pictureSlideFragment.setArguments(bundle);
        return pictureSlideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a fragment created without them would throw
        // here.
        url = getArguments().getString("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_picture_slide, container, false);
        imageView = (ImageView) v.findViewById(R.id.iv_main_pic);
        mAttacher = new PhotoViewAttacher(imageView);
        //循环改变ImageView的ImageLevel(无限循环)
        animator = ObjectAnimator.ofInt(imageView, "ImageLevel", 0, 10000);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        //特定标识加载本地示例图，否则按地址加载
        if ("code".equals(url)) {
            Glide.with(getActivity()).load(R.mipmap.bdcz).into(imageView);
        } else if ("fccode".equals(url)) {
            Glide.with(getActivity()).load(R.mipmap.fcz1).into(imageView);
        } else if ("address".equals(url)) {
            Glide.with(getActivity()).load(R.mipmap.fcz2).into(imageView);
        } else {
            Log.e("TAG","----------PATH:"+url);
            Glide.with(getActivity()).load(HttpBaseUtil.resolveUrl(url)).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty)
                    .crossFade().into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {  //加载完成后更新
                    super.onResourceReady(resource, animation);
                    // PhotoViewAttacher works out its zoom matrix from the drawable present at the
                    // time, so it must be updated after the asynchronous load replaces that
                    // drawable.
                    mAttacher.update();
                }

            });
        }


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the endlessly repeating animator so it does not keep driving the view after it is
        // destroyed.
        animator.cancel();
    }

}
