/*
 * Copies screen size and density from the application's DisplayMetrics into static fields, then
 * derives pixel/dip conversions and text-size rescaling from them. init must run first, since
 * before it every value is zero.
 */
package com.renbelor.model;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class ResolutionUtil {

 public static int screenWidth = 0, screenHeight = 0;

 private static float density = 0;
 private static float scaledDensity = 0;

 private static int max;
 private static int min;

 private static DisplayMetrics dm;

 public static void init(Context ctx) {
  dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
  screenWidth = dm.widthPixels;
  screenHeight = dm.heightPixels;
  density = dm.density;
  scaledDensity = dm.scaledDensity;
  // max and min ignore orientation, so getRatio is the same in portrait and landscape: 720x1280
  // gives 1280/720 ≈ 1.78.
  max = Math.max(screenWidth, screenHeight);
  min = Math.min(screenWidth, screenHeight);
 }

 public static int getWPx() {
  return screenWidth;
 }

 public static int getHPx() {
  return screenHeight;
 }

 /**
  * 判断当前分辨率
  */
 public static boolean isCurResolution(int w, int h) {
  // Orientation matters: a screen reported as 1024x768 does not match 768x1024.
  return screenWidth == w && screenHeight == h;
 }

 /**
  * 重新设置字体大小
  */
 public static void setResFontSize(TextView... tvs) {
  final float cd = getCurrentDensity();// 获得当前密度
  if (cd != 1.0f) {// 密度为1.0f时无需调整
   if (isCurResolution(768, 1024) && cd == 1.5f) {
    // 768*1024 且密度为 1.5f 时不需重新设定
   } else {
    for (TextView tv : tvs) {
     if (tvs != null) {
      tv.setTextSize(getResFontSize(tv.getTextSize()));
     }
    }
   }
  }
 }

 /**
  * Turns the pixel size from getTextSize into the value handed to setTextSize: 42px at
  * scaledDensity 1.5 gives 42/1.5/1.5 ≈ 18.7.
  */
 public static float getResFontSize(float textsize) {
  if (scaledDensity > 1.0f)
   return textsize / scaledDensity / scaledDensity;
  else
   return textsize / scaledDensity;
 }

 public static int dip2px(float dipValue) {
  // Adding 0.5 before truncating rounds positive results: density 1.5 and 10.3dip give 15.95, then
  // 15.
  return (int) (density * dipValue + 0.5f);
 }

 public static int px2dip(float pxValue) {

  return (int) (pxValue / density + 0.5f);
 }

 public static float getCurrentDensity() {
  return density;
 }

 public static float getCurrentScaledDensity() {
  return scaledDensity;
 }

 public static int getMax() {
  return max;
 }

 public static int getMin() {
  return min;
 }

 public static float getRatio() {
  return (float) max / (float) min;
 }
}
