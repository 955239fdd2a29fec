/*
 * Title bar with a left area and a right area, each holding text and an icon, plus a main title
 * and a subtitle. The constructor inflates the layout into this view and looks up the child views.
 * It then applies any TitlebarView attributes set in XML to those children. Clicks on the left and
 * right areas go to a single onViewClick callback. Public setters change the text, sizes, text
 * appearances and icons after creation.
 */
package com.jalnenor.weather.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.views.BvImageView;

public class TitlebarView extends RelativeLayout {

    //左文字、中主标题、中副标题、右文字
    private TextView leftTitle, mainTitle, subTitle, rightTitle;
    //左图片、右图片
    private BvImageView leftIcon, rightIcon;

    private View leftLayout, rightLayout;

    /**
     * Receiver for clicks on the left and right areas. While it is null, those clicks do nothing.
     */
    private onViewClick mClick;


    /**
     * Instances created in code, such as the one MainToolbar makes, get no XML attributes, so the
     * attribute loop finds nothing to apply.
     */
    public TitlebarView(Context context) {
        this(context, null);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        this(context,attrs,0,R.layout.layout_title_bar_view);
    }


    /**
     * layoutid lets a caller supply a different layout, but that layout must contain the same view
     * ids that initView looks up.
     */
    public TitlebarView(Context context, AttributeSet attrs, int defStyleAttr,int layoutid) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(layoutid,this);
        // The views must be found before the attribute loop runs, because the loop writes into
        // them.
        initView();
        //读取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitlebarView, defStyleAttr, 0);

        // getIndexCount counts only the attributes actually set. Unset ones keep the values from
        // the inflated layout rather than the defaults passed below.
        int count  =typedArray.getIndexCount();
        for (int i = 0;i<count;i++){
            int type = typedArray.getIndex(i);
            // type 是 R.styleable.TitlebarView 中的属性下标
            switch (type) {
                case R.styleable.TitlebarView_centerTitle:
                    mainTitle.setText(typedArray.getString(type));
                    break;
                case R.styleable.TitlebarView_centerTitleColor:
                    mainTitle.setTextColor(typedArray.getColor(type, Color.BLACK));
                    break;
                case R.styleable.TitlebarView_leftIcon:
                    leftIcon.setImageResource(typedArray.getResourceId(type,0));
                    break;
                case R.styleable.TitlebarView_leftIconVisible:
                    // The visibility flags map true to VISIBLE and false to GONE, so a hidden item
                    // takes up no space.
                    leftIcon.setVisibility(typedArray.getBoolean(type,true)?VISIBLE:GONE);
                    break;
                case R.styleable.TitlebarView_leftText:
                    leftTitle.setText(typedArray.getString(type));
                    break;
                case R.styleable.TitlebarView_leftTextColor:
                    leftTitle.setTextColor(typedArray.getColor(type,Color.BLACK));
                    break;
                case R.styleable.TitlebarView_leftTextVisible:
                    leftTitle.setVisibility(typedArray.getBoolean(type,true)?VISIBLE:GONE);
                    break;

                case R.styleable.TitlebarView_rightIcon:
                    rightIcon.setImageResource(typedArray.getResourceId(type,0));
                    break;
                case R.styleable.TitlebarView_rightIconVisible:
                    rightIcon.setVisibility(typedArray.getBoolean(type,true)?VISIBLE:GONE);
                    break;
                case R.styleable.TitlebarView_rightText:
                    rightTitle.setText(typedArray.getString(type));
                    break;
                case R.styleable.TitlebarView_rightTextColor:
                    rightTitle.setTextColor(typedArray.getColor(type,Color.BLACK));
                    break;
                case R.styleable.TitlebarView_rightTextVisible:
                    rightTitle.setVisibility(typedArray.getBoolean(type,true)?VISIBLE:GONE);
                    break;
            }
        }
        // The TypedArray goes back to a shared pool and must not be read after this point.
        typedArray.recycle();
        // The whole left and right areas are the click targets. mClick is read at click time, so a
        // callback set later still takes effect.
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClick != null){
                    mClick.leftClick();
                }
            }
        });
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClick != null){
                    mClick.rightClick();
                }
            }
        });

    }

    /**
     * MainToolbar anchors its overflow menu on this right area.
     */
    public View getRightView(){
        return rightLayout;
    }


    /**
     * 视图初始化
     */
    private void initView() {
        // Every later setter works through these references, so each id must exist in the inflated
        // layout.
        leftTitle = findViewById(R.id.tv_left);
        mainTitle = findViewById(R.id.tv_title);
        subTitle = findViewById(R.id.tv_title_sub);
        rightTitle = findViewById(R.id.tv_right);
        leftIcon = findViewById(R.id.iv_left);
        rightIcon = findViewById(R.id.iv_right);
        leftLayout = findViewById(R.id.layout_left);
        rightLayout = findViewById(R.id.layout_right);
    }


    /**
     * 设置标题点击回调接口
     */
    public void setOnViewClick(onViewClick click){
        this.mClick = click;
    }

    /**
     * 设置主标题信息
     */
    public void setTitle(String titleString) {
        // Null or empty text is ignored, so the current text stays in place and these setters
        // cannot clear a label.
        if(!TextUtils.isEmpty(titleString)){
            mainTitle.setText(titleString);
        }
    }

    /**
     * 设置主标题padding信息
     */
    public void setTitlePadding(int left,int top,int rigth,int bottom) {
        mainTitle.setPadding(left,top,rigth,bottom);
    }

    /**
     * 设置副标题信息
     */
    public void setSubTitle(String subTitleString) {
        if(!TextUtils.isEmpty(subTitleString)) {
            subTitle.setText(subTitleString);
        }
    }

    /**
     * 设置左标题信息
     */
    public void setLeftTitle(String leftTitleString) {
        if(!TextUtils.isEmpty(leftTitleString)) {
            leftTitle.setText(leftTitleString);
        }
    }

    /**
     * 设置右标题信息
     */
    public void setRightTitle(String rightTitleString) {
        if(!TextUtils.isEmpty(rightTitleString)) {
            rightTitle.setText(rightTitleString);
        }
    }

    /**
     * 设置主标题字体大小
     */
    public void setTitleSize(int size) {
        if(mainTitle != null) {
            // The size is given in sp.
            mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 设置子标题字体大小
     */
    public void setSubTitleSize(int size) {
        if(subTitle != null){
            // The one-argument setTextSize also treats its value as sp, so all four size setters
            // use the same unit.
            subTitle.setTextSize(size);
        }
    }

    /**
     * 设置左字体大小
     */
    public void setLeftTitleSize(int size) {
       if(leftTitle != null){
           leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
       }
    }

    /**
     * 设置右字体大小
     */
    public void setRightTitleSize(int size) {
        if(rightTitle != null){
            rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 设置主标题属性
     */
    public void setTitleAppearance(int resid) {
        if(mainTitle != null) {
            // The single-argument setTextAppearance needs API level 23 or later. It applies the
            // style's text attributes to this label.
            mainTitle.setTextAppearance(resid);
        }
    }

    /**
     * 设置副标题属性
     */
    public void setSubTitleAppearance(int resid) {
        if(subTitle != null) {
            subTitle.setTextAppearance(resid);
        }
    }

    /**
     * 设置左标题属性
     */
    public void setLeftTitleAppearance(int resid) {
        if(leftTitle != null) {
            leftTitle.setTextAppearance(resid);
        }
    }

    /**
     * 设置右标题属性
     */
    public void setRightTitleAppearance(int resid) {
        if(rightTitle != null) {
            rightTitle.setTextAppearance(resid);
        }
    }

    /**
     * 设置左侧图标
     */
    public void setLeftIcon(int resid){
        if(leftIcon != null){
            // An id that names no drawable makes getDrawable throw Resources.NotFoundException.
            Drawable drawable = getResources().getDrawable(resid);
            // Auto-mirroring flips the left icon in right-to-left layouts. The right icon is set
            // without it.
            drawable.setAutoMirrored(true);
            leftIcon.setImageDrawable(drawable);
        }
    }

    /**
     * 设置左侧图标size
     */
    public void setLeftIconSize(int width,int height){

        if(leftIcon != null){
            // Max width and height limit an image view only when adjustViewBounds is on, so it is
            // enabled first. Both limits are in pixels.
            leftIcon.setAdjustViewBounds(true);
            leftIcon.setMaxWidth(width);
            leftIcon.setMaxHeight(height);
        }
    }

    /**
     * 设置右侧图标
     */
    public void setRightIcon(int resid){
        if(rightIcon != null){
            rightIcon.setImageResource(resid);
        }
    }

    /**
     * 设置右侧图标size
     */
    public void setRightIconSize(int width,int height){
        if(rightIcon != null) {
            rightIcon.setAdjustViewBounds(true);
            rightIcon.setMaxWidth(width);
            rightIcon.setMaxHeight(height);
        }
    }

    /**
     * leftClick fires for taps on the left area and rightClick for taps on the right area.
     */
    public interface onViewClick{
        void leftClick();
        void rightClick();
    }

}
