/*
 * Animates a field of snowflake bitmaps over an area of the given size. setDensity and
 * setSpeedPreset set the flake count and motion ranges, populate builds the flakes, and each draw
 * call moves, turns, fades and paints every visible flake once. Flakes live in the shared flakes
 * list, kept in ascending scale order. draw takes out flakes that fall past the bottom, gives them
 * new random values above the top and reinserts them by scale. A touch point pushes nearby flakes
 * away within a radius that shrinks frame by frame, and scrollOffset shifts only where flakes are
 * painted. Call the setters before populate, since resetFlake reads their values when it sets up a
 * flake.
 */
package com.dalrito.lwp.snowmiku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

final class SnowSystem { // Snowflake renderer

	/**
	 * Every entry must be a bitmap. populate picks one at random per flake, and resetFlake sizes
	 * the flake from its width and height.
	 */
	private Bitmap[] bitmaps = new Bitmap[1]; // snowflakes images
    
	/**
	 * Alpha for a stored scale of 1. draw multiplies it by the stored scale, so scales 0.4 to 1
	 * give alpha from about 86 to 216, and 255 only for a scale of exactly 1.
	 */
	private float maxAlpha = 255.0f;
	/**
	 * Range of the drawn scale that resetFlake picks from, with values between them equally
	 * likely.
	 */
	float minScale = 0.4f;
	float maxScale = 1.0f;
    /**
     * New flakes start at an x from 0 to areaWidth, and a flake is recycled once its y passes
     * areaHeight.
     */
    private float areaWidth; //displayed range
    private float areaHeight;
    /**
     * Scratch list used only inside draw: it is cleared at the start, filled with flakes that
     * passed the bottom, and then drained back into flakes in scale order.
     */
    ArrayList<Snowflake> landed = new ArrayList<Snowflake>();
    private Matrix matrix = new Matrix();  //Matrix object, to manage coordinates
    /**
     * Row-major 3x3 values for Matrix.setValues, reused every frame. draw rewrites only the
     * rotation and translation entries.
     */
    private float[] matrixValues = new float[9];
    private int density = 0;
    ArrayList<Snowflake> flakes = new ArrayList<Snowflake>(); //snowflakes list
    private RectF destRect = new RectF();
	/**
	 * Touch point in flake coordinates, without scrollOffset. Both start at 0, so until they are
	 * set, flakes near the top-left corner are pushed.
	 */
	float touchX;
	float touchY;
	/**
	 * Recomputed at the end of each draw from frameCount, so a frame uses the radius left by the
	 * frame before it.
	 */
	private float repelRadius = 250.0f;
	float fallBase = 0.5f;
	float fallScale = 2.0f;  
	float driftMin = -3.0f; //left & right drift speed    
	float driftRange = 6.0f;
    /**
     * Counts draw calls up to 1001. Setting it to 0 makes the next draw end with the full 250
     * radius, which is then used from the following frame.
     */
    int frameCount = 0;
    /**
     * Added to x only for the visibility test and for painting. Flake positions and the touch
     * check stay in unshifted coordinates.
     */
    float scrollOffset = 0; // offset value for moving base layer

    SnowSystem(Bitmap[] bitmaps, float minScale, float maxScale, float areaWidth, float areaHeight)
    {
    	this.bitmaps = bitmaps;
    	this.maxAlpha = 255.0f;
    	this.minScale = minScale;
    	this.maxScale = maxScale;
    	this.areaWidth = areaWidth;
    	this.areaHeight = areaHeight;
    	this.landed = new ArrayList<Snowflake>();
    	this.matrix = new Matrix();
    	this.matrixValues = new float[9];
    	// The bottom row 0, 0, 1 keeps the matrix affine, and draw never writes these three
    	// entries.
    	this.matrixValues[6] = 0;
    	this.matrixValues[7] = 0;
    	this.matrixValues[8] = 1;
    	this.density = 0;
    	this.flakes = new ArrayList<Snowflake>();
    	this.destRect = new RectF();
    }
    
    /**
     * set Snow Density
     * 
     * @param dense Snow density
     */
    final void setDensity(int dense)
	{
		// Any other level leaves density unchanged, 0 at first, which yields no flakes.
		if (dense == 3)
		{
			this.density = 200;
		}
		else if (dense == 2)
		{
			this.density = 150;
		}
		else if (dense == 1)
		{
			this.density = 80;
		}
	}
    
    /**
     * set drift and fall speed preset
     * 
     * @param speed speed level (1 to 3)
     */
    final void setSpeedPreset(int speed)
	{
		// Other levels keep the field defaults: drift -3 to 3, fallBase 0.5, fallScale 2.
		switch(speed)
		{
		case 1:
			this.driftMin = -0.1f;    
			this.driftRange = 0.21f;
			this.fallBase = 0.08f;
			this.fallScale = 0.13f;
			break;
		case 2:
			this.driftMin = -1.3f;    
			this.driftRange = 2.6f;
			this.fallBase = 0.12f;
			this.fallScale = 1.34f;
			break;
		case 3:
			this.driftMin = -1.6f;    
			this.driftRange = 3.1f;
			this.fallBase = 1.2f;
			this.fallScale = 1.9f;
			break;
		}
	}
    
    /**
     * initialize snowflakes 
     */
    void populate()
    {
        // Flake count is 21% of density, truncated: 200 gives 42, 150 gives 31, 80 gives 16.
        int flakeCount = (int)(density*0.21f);
        flakes.clear();
        for (int i = 0; i < flakeCount; i++)
        {
            // Needs at least one bitmap. Math.random() stays below 1, so the index runs from 0 to
            // length-1.
            int whichType = (int)(Math.random() * bitmaps.length);
            Bitmap bitmap = bitmaps[whichType];  //random selection of snowflake images
            Snowflake newFlake = new Snowflake();
            newFlake.bitmap = bitmap;
            newFlake.settled = false;
            // The bitmap must be set first, because resetFlake sizes the flake from it.
            resetFlake(newFlake);  //initialize the coordinates of snowflakes
            // Spreads the first flakes from -100 to areaHeight-100 so the screen is not empty at
            // start.
            newFlake.y = (float)(Math.random()*areaHeight-100);
            // Inserting by scale instead of appending keeps the painting order from small to large
            // from the first frame.
            insertSorted(newFlake);
        }
    }
    
    /**
     * Binary search keeps flakes ascending by scale, so smaller ones are drawn first and larger
     * ones on top. An equal scale goes before the match.
     */
    private  void insertSorted(Snowflake newFlake)
	{
	    if (flakes.size() == 0)
	        flakes.add( newFlake);
	    else
	    {
	        // min and max bound the search. It stops when they meet or when an equal scale is
	        // found, and the last comparison places the new flake after a smaller one or at the
	        // index of a larger or equal one. For example, with scales 0.3, 0.5 and 0.7, a new 0.6
	        // first looks at index 1 (0.5 < 0.6, so min becomes 2). The loop then ends and, since
	        // 0.7 >= 0.6, the new flake is inserted at index 2.
	        int min = 0, max = flakes.size()-1;
	        int currentIndex = (max+min)/2;
	        while (min < max)
	        {
	            Snowflake snowFlake = flakes.get(currentIndex);
	            if (snowFlake.scale > newFlake.scale)
	                max = currentIndex-1;
	            else if (snowFlake.scale < newFlake.scale)
	                min = currentIndex+1;
	            else
	                break;
	            currentIndex = (min+max)/2;
	        }
	        
	        Snowflake snowFlake = flakes.get(currentIndex);
	        if (newFlake.scale > snowFlake.scale)
	            flakes.add( currentIndex+1,  newFlake);
	        else if (newFlake.scale <= snowFlake.scale)
	            flakes.add( currentIndex,  newFlake);
	    }
	}
    
    /**
     * initialize the coordinates of snowflakes
     * 
     * @param fallingFlake  snowflake
     */
    private void resetFlake(Snowflake fallingFlake)
    {
        // Angle in radians, from 0 to 2π. draw adds one degree per frame.
        fallingFlake.angle = (float)(Math.random()*Math.PI*2);
        fallingFlake.x = (float)(Math.random() * areaWidth);
        // New flakes start 20 to 70 pixels above the top edge.
        fallingFlake.y = (float)(-50*Math.random()-20) ;

        // Drawn scale, uniform from minScale up to just below maxScale.
        float scale =  (float)(minScale+Math.random()*(maxScale-minScale));
        fallingFlake.width = fallingFlake.bitmap.getWidth()*scale;
        fallingFlake.height = fallingFlake.bitmap.getHeight()*scale;
        // Half the drawn size, measured from the flake's x and y. draw and the touch check add it
        // to find the flake's middle.
        fallingFlake.center = new PointF(fallingFlake.width/2  , fallingFlake.height/2 );
        // Stored scale is 85% of the drawn size unless exactly 1. For example, 0.6 stores 0.51,
        // which gives alpha 130 in draw.
        fallingFlake.scale = scale == 1.0f ? scale : 0.85f*scale;
        // Drift uses the full drawn scale, so smaller flakes drift more slowly. Preset 3 at scale
        // 0.5 gives -0.8 to 0.75 pixels per frame.
        fallingFlake.velocityX = (float)((driftMin+Math.random()*driftRange)*scale);
        // Preset 2 at scale 0.5 gives 0.12 + 0.67 = 0.79, plus up to 1 at random. draw replaces
        // this from baseFallSpeed.
        fallingFlake.fallSpeed = (float)(fallBase + fallScale*scale + Math.random()) ;
        // A separate random draw on 78% of the same formula, and the value draw actually scales
        // each frame.
        fallingFlake.baseFallSpeed = ((float)(fallBase + scale*fallScale+Math.random())) * 0.78f;
    }
    
    /**
     * draw snowflakes
     * painting objects and coordinates are set by parameters
     * 
     * @param c Canvas object, which is the painting area
     * @param paint Paint object, which is a paintbrush and with style and color
     */
    void draw(Canvas c, Paint paint)
    {
    	landed.clear();
        for (int i = 0; i < flakes.size(); i++)
        {
            Snowflake fallingFlake = flakes.get(i);
            // Speed grows linearly with depth: x1 at the top, x1.5 at the bottom edge.
            fallingFlake.fallSpeed = fallingFlake.baseFallSpeed*(1+(fallingFlake.y/areaHeight)*0.5f);
	            fallingFlake.x += fallingFlake.velocityX;
	            fallingFlake.y += fallingFlake.fallSpeed;
            // A flake is drawn when any part of it may be on screen: after scrollOffset is added,
            // its left edge must lie between -width and areaWidth+width, and its top between
            // -height and areaHeight. Flakes outside this range still move and turn.
            if (fallingFlake.y > -fallingFlake.height && fallingFlake.y < areaHeight && fallingFlake.x > -scrollOffset-fallingFlake.width && fallingFlake.x < areaWidth-scrollOffset + fallingFlake.width)
            {
            	float centerX = fallingFlake.x + fallingFlake.center.x + this.scrollOffset;
	            float centerY = fallingFlake.y + fallingFlake.center.y;
	            matrixValues[Matrix.MSCALE_X] = (float)Math.cos(fallingFlake.angle);
	            matrixValues[Matrix.MSKEW_X] = -(float)Math.sin(fallingFlake.angle);
	            matrixValues[Matrix.MSKEW_Y] = -matrixValues[Matrix.MSKEW_X];
	            matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X];
	            // Translation is center minus the rotated center, so the bitmap turns about its
	            // own screen center.
	            matrixValues[Matrix.MTRANS_X] = (float)(-centerX*Math.cos(fallingFlake.angle) + centerY*Math.sin(fallingFlake.angle)+centerX);
	            matrixValues[Matrix.MTRANS_Y] = (float)(centerY + (-centerX*Math.sin(fallingFlake.angle) - centerY*Math.cos(fallingFlake.angle)));
	            matrix.setValues(matrixValues);
	            // setMatrix replaces the canvas transform. restore returns it for the next flake.
	            c.save();
	            c.setMatrix(matrix);
	            paint.setAlpha((int) (maxAlpha * fallingFlake.scale));
                // The destination rectangle scales the whole bitmap to the flake's width and
                // height at its shifted position, and the rotation set above turns it.
                destRect.left = fallingFlake.x + this.scrollOffset;
                destRect.top = fallingFlake.y;
                destRect.right = fallingFlake.x + this.scrollOffset + fallingFlake.width;
                destRect.bottom = fallingFlake.y + fallingFlake.height;
            	c.drawBitmap(fallingFlake.bitmap, null, destRect, paint);
            	c.restore();
            }
            // One degree per frame, which is a full turn every 360 frames. Past 2π the angle
            // restarts at 0.
            fallingFlake.angle += 1.0/180*Math.PI;
            if (fallingFlake.angle > 2*Math.PI)
            	fallingFlake.angle = 0;
            
            // A flake whose y has passed areaHeight gets no touch push this frame, because its
            // position is about to be reset.
            if (fallingFlake.y > areaHeight)
            {
                // Recycled flakes are parked here and reinserted by their new scale after the
                // loop, so the list is ascending again at the end of every draw.
                this.landed.add(fallingFlake);
                // i-- keeps the next flake from being skipped. Reset flakes are re-sorted after
                // the loop, so the list is not reordered mid-iteration.
                flakes.remove(i--);
                resetFlake(fallingFlake);
            }
            else
            {
	            //	snowflake drift on finger touch
	            float centerX = fallingFlake.x + fallingFlake.center.x;
	            float centerY = fallingFlake.y + fallingFlake.center.y;
	            float distanceX = this.touchX - centerX;
	            float distanceY = this.touchY - centerY;
	            double distance = Math.sqrt(distanceX*distanceX + distanceY*distanceY);
	            // Factor is 1 at the touch point and falls to 0 at repelRadius. Farther flakes are
	            // unaffected.
	            float impactFactor = (float)((repelRadius - distance) / repelRadius);
	            
	            if (impactFactor > 0)
	            {
	                // The angle points from the flake toward the touch, and the negative factors
	                // move the flake the other way. For example, a flake whose middle is 125
	                // pixels right of the touch, with a radius of 250, gets factor 0.5 and moves 6
	                // pixels further right.
	                float angle = (float)Math.atan2(distanceY, distanceX);
	                // Pushes the flake away horizontally by up to 12 pixels a frame, and
	                // vertically only upward, by up to 8.
	                fallingFlake.x += Math.cos(angle) * impactFactor * -12;
	                fallingFlake.y += Math.min(0, Math.sin(angle) * impactFactor * -8);
	            }
            }
            
        }
        
        // gradually shrink the drifting radius as frames pass.
        this.repelRadius = (float)(250 * Math.pow(.99f, this.frameCount));
        // Radius is 250*0.99^frameCount: about 91 after 100 frames, and about 0.01 once counting
        // stops at 1001, so touch stops repelling unless frameCount is reset.
        this.frameCount = this.frameCount > 1000 ? this.frameCount : this.frameCount+1;
        
        // sort landed snowflakes according to size of snow flow, so that bigger 
        // snowflake would display on smaller one. 
        for (int i = 0; i < landed.size(); i++)
            insertSorted(landed.get(i));
    }
}
