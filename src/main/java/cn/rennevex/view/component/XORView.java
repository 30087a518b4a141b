/*
 * Draws a chat bubble with a pointer on its right edge, filled with a tiled bitmap, behind this
 * FrameLayout's children. onMeasure rebuilds the path from the measured size each time. onDraw
 * fills the path with the repeating shader and then strokes the same path with a plain paint.
 */
package cn.rennevex.view.component;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.rennevex.R;

public class XORView extends FrameLayout {

	Paint paint;
	Path path;
	BitmapShader brush;
	public XORView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
		path=new Path();
		// The drawable must be a BitmapDrawable, or this cast fails.
		BitmapDrawable b=(BitmapDrawable) this.getResources().getDrawable(R.drawable.chatto_image_bg);

		 // REPEAT on both axes tiles the bitmap across the whole bubble.
		 brush = new BitmapShader(b.getBitmap(),  
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  
	}

	@Override  
	  protected void onDraw(Canvas canvas) {  
	    super.onDraw(canvas);  
	    canvas.save();  
	    paint.setStyle(Paint.Style.FILL);  
	    
	    paint.setShader(brush);
	    canvas.drawPath(path, paint);  
	    // reset drops the shader, so the outline is drawn as a hairline in the default paint
	    // color.
	    paint.reset();  
	    paint.setStyle(Paint.Style.STROKE);  
	    canvas.drawPath(path, paint);  
	    canvas.restore();  
	  }  
	  @Override  
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	    path.reset();  
	    int width = getMeasuredWidth();  
	    int height = getMeasuredHeight();  
	      
	    // 画气泡的左侧  
	    path.moveTo(0, 10);  
	    // Each corner is a 20-pixel-square arc, which gives a radius of 10.
	    path.arcTo(new RectF(0, 0, 20, 20), 180, 90);  
	    path.lineTo(width - 30, 0);  
	      
	    // 画气泡右侧的三角  
	    path.arcTo(new RectF(width - 40, 0, width - 20, 20), -90, 90);  
	    // The pointer is 20 pixels wide and centred vertically. For a 200 by 100 view, it runs
	    // from (180,40) out to the tip at (200,50) and back to (180,60).
	    path.lineTo(width - 20, height / 2 - 10);  
	    path.lineTo(width, height / 2);  
	    path.lineTo(width - 20, height / 2 + 10);  
	    path.lineTo(width - 20, height - 10);  
	      
	    // 画气泡的右侧  
	    path.arcTo(new RectF(width - 40, height - 20, width - 20, height - 1),  
	        0, 90);  
	      
	    // 画气泡的下侧  
	    path.lineTo(10, height - 1);  
	    path.arcTo(new RectF(0, height - 20, 20, height - 1), 90, 90);  
	    path.close();  
	  }  
}
