/*
 * Shows text clipped to a maximum number of lines inside a vertical layout, with an expand row of
 * a label and an arrow underneath. The constructor builds the child views and then reads the XML
 * attributes. applyContent sets the text and an approximate height, then sets the final height and
 * the row's visibility once the real line count is known. A touch release anywhere on the layout
 * flips the shared expanded flag and switches the text view between full and clipped height.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.bridetra.R;

public class MoreTextView extends LinearLayout {
	private TextView contentView = null;
	private LinearLayout expandLayout = null;
	private TextView expandText = null;
	private ImageView arrowView = null;
	// 布局属性
	protected String text;
	protected int textColor;
	protected float textSize;
	protected int maxLines;
	public int defaultTextColor = Color.BLACK;
	/**
	 * Used as the fallback for getDimensionPixelSize, so this value is read as 14 pixels, not
	 * scaled units.
	 */
	public int defaultTextSize = 14;
	public int defaultMaxLines = 4;
	/**
	 * Starts collapsed and flips on every ACTION_UP in onTouchEvent.
	 */
	private boolean expanded = false;
	public MoreTextView(Context context) {
		this(context,null);
	}

	public MoreTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public MoreTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must run before loadAttributes, because applyContent writes into contentView and the
		// other child views that initViews creates.
		initViews();
		loadAttributes(context,attrs);
	}

	public void loadAttributes(Context context, AttributeSet attrs) {
		// 自定义属性的容器
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreTextView);
		this.textColor = typedArray.getColor(R.styleable.MoreTextView_textColor, this.defaultTextColor);
		this.textSize = typedArray.getDimensionPixelSize(R.styleable.MoreTextView_textSize, this.defaultTextSize);
		this.maxLines = typedArray.getInt(R.styleable.MoreTextView_maxLines, this.defaultMaxLines);
		// Null when the attribute is absent, which leaves the text view empty.
		this.text = typedArray.getString(R.styleable.MoreTextView_text);
		// 应用上面提取出来的属性
		applyContent(this.textColor,this.textSize,this.maxLines,this.text);
		// 在使用完了它们之后,应该recycle()掉
		typedArray.recycle();
	}
	
	public void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// 初始化 内容视图
		contentView = new TextView(getContext());contentView.setLineSpacing(3, 1.2f);
		this.addView(contentView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 初始化 展开合并布局视图
		expandLayout = new LinearLayout(getContext());
		expandLayout.setOrientation(LinearLayout.HORIZONTAL);
		expandLayout.setGravity(Gravity.CENTER);
		// 初始化 添加 展开合并文本信息的功能
		expandText = new TextView(getContext());
		expandText.setPadding(dipToPx(getContext(),5), dipToPx(getContext(),5), dipToPx(getContext(),5), dipToPx(getContext(),5));
		expandText.setText("展开");
		expandText.setTextColor(Color.parseColor("#ff999999"));
		arrowView = new ImageView(getContext());
		arrowView.setImageResource(R.drawable.kk_gamedetails_downarrow);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParams.gravity = Gravity.CENTER_VERTICAL;
		arrowParams.setMargins(0, 0, 0, 0);
		arrowView.setLayoutParams(arrowParams);
		// 将 添加 展开合并文本信息的功能  添加到 展开合并布局视图中 
		expandLayout.addView(expandText,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		expandLayout.addView(arrowView);
		// 将 展开合并布局视图 添加到 最外层的线性布局管理器中
		this.addView(expandLayout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event returns true, which consumes ACTION_DOWN; without that the view would never
		// receive the matching ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			expanded = !expanded;
			contentView.clearAnimation();
			// start/end height
			int start = contentView.getHeight();
			int end;
			int deltaValue;
			// remember target start/end height
			if (expanded) {
				// Full height covers every laid-out line, e.g. 20 px lines times 7 lines gives
				// 140; collapsing instead gives 20 times maxLines, 80 with the default of 4.
				end = contentView.getLineHeight() * contentView.getLineCount();
				deltaValue = end - start;
				expandText.setText("收起");
				arrowView.setImageResource(R.drawable.kk_gamedetails_uparrow);
			} else {
				end = contentView.getLineHeight() * maxLines;
				deltaValue = end - start;
				expandText.setText("展开");
				arrowView.setImageResource(R.drawable.kk_gamedetails_downarrow);
			}
			// start plus deltaValue equals end, so the height jumps straight to the target without
			// animating.
			contentView.setHeight(start + deltaValue);
			invalidate();
			break;
		}
		return true;
	}

	protected void applyContent(int textColor,float textSize,final int maxLines,String text) {
		contentView.setTextColor(textColor);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		contentView.setText(text);
		
		// Before the first layout the line count can be 0, giving a height of 0; collapseOnPreDraw
		// sets the height again from the laid-out line count.
		contentView.setHeight(contentView.getLineCount() > maxLines ? (contentView.getLineHeight() * maxLines) : (contentView.getLineHeight() * contentView.getLineCount()));
		collapseOnPreDraw();
		// 布局完成后再根据行数决定是否显示展开按钮
		this.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after the pending layout, when getLineCount reflects the real
				// wrapped text.
				if (contentView.getLineCount() > maxLines) {
					expandLayout.setVisibility(View.VISIBLE);
				} 
				else {
					expandLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Only the text changes; the height and the expand row keep their current state.
	 */
	public void setText(CharSequence text) {
		contentView.setText(text);
	}
	
	/**
	 * 在TextView显示之前控制其高度和展开按钮
	 */
	public void collapseOnPreDraw(){
		ViewTreeObserver vto = contentView.getViewTreeObserver(); 
		OnPreDrawListener preDraw = new OnPreDrawListener() { 
		  
		      @Override 
		      public boolean onPreDraw() { 
					int lineCount = contentView.getLineCount();
					// The text fits, so its height matches its own lines and the expand row is
					// hidden.
					if(lineCount <= maxLines){
						contentView.setHeight(contentView.getLineHeight() * lineCount);
						expandLayout.setVisibility(View.GONE);
					} else {
						contentView.setHeight(contentView.getLineHeight() * maxLines);
						expandLayout.setVisibility(View.VISIBLE);
						expandText.setText("展开");
						arrowView.setImageResource(R.drawable.kk_gamedetails_downarrow);
					}
					// The listener removes itself so it runs only once; returning false cancels
					// this frame so the next pass draws with the new height.
					ViewTreeObserver vto = contentView.getViewTreeObserver(); 
		            vto.removeOnPreDrawListener(this); 
		            return false; 
		      } 
		  };
		vto.addOnPreDrawListener(preDraw);
	}
	
	public static int dipToPx(Context context,float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5 dip at density 1.5
		// gives 7.5 + 0.5 = 8.
		return (int)((dip * density) + 0.5f);
	}
	
}
