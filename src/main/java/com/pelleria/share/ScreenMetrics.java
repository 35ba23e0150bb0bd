package com.pelleria.share;

public class ScreenMetrics
{
    /**
     * Screen values shared statically; they are not reset or synchronized here.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density = 0.0f;
    public static int picSize = 0;

    /**
     * An instance carries nothing; the values live only in the static fields.
     */
    public ScreenMetrics()
    {
    }
}
