package com.dalrito.lwp.snowmiku;

import android.graphics.Bitmap;
import android.graphics.PointF;

final class Snowflake {

	Bitmap bitmap; 


    /**
     * width and height are the bitmap size times the unreduced scale.
     */
    float x, y, width, height; //coordinate of both size
    float angle;// angle
    float fallSpeed;//fall speed
    /**
     * Each frame, draw multiplies this by 1 to 1.5 with depth to set fallSpeed.
     */
    float baseFallSpeed;
    float velocityX; 	// horizontal drift speed

    // center of rotation (typically center of snow flow)
    // coordinates of each snow point are relative to the coordinates of the left-top point, which is adjustable.
    PointF center;
    // size coefficient of falling snow. The bigger the larger the snow. Variety of snowflakes is depending on size. 
    float scale;
    // state flag, set to false when the snowflake is created.
    boolean settled;
}
