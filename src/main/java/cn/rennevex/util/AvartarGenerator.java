/*
 * Builds a square group-avatar bitmap from zero to six pictures, saves it as a PNG file and
 * returns it. GenerateFromFile decodes paths with load and hands the bitmaps to
 * GenerateFromBitmap, which chooses a layout by picture count. One picture fills a full-size oval.
 * Two to six get centre points scaled from a 400-unit reference design. DrawCircles then paints
 * each picture, cropped to a square by Resize, inside a circle with a bite cut out where the next
 * picture's larger circle overlaps it. The singleton holds no fields, so calls share no state.
 */
package cn.rennevex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AvartarGenerator {
    private AvartarGenerator() {}

    /**
     * Returns the one instance created eagerly when the class loads, so every caller gets the same
     * object.
     */
    public static AvartarGenerator Instance() {
        return g_Instance;
    }
    private final static AvartarGenerator g_Instance = new AvartarGenerator();

    /**
     * A path that cannot be decoded gives null. Resize later turns that null into a transparent
     * square, so that slot stays in the layout but is blank. List order sets placement order.
     */
    public Bitmap GenerateFromFile(int width, String targetFile, ArrayList<String> pictuers) {
        ArrayList<Bitmap> images = new ArrayList<>();
        for(String picturePath:pictuers) {
            images.add(load(picturePath));
        }
        return GenerateFromBitmap(width, targetFile, images);
    }

    public Bitmap GenerateFromBitmap(int width, String targetFile, ArrayList<Bitmap> pictures) {
        // Every layout constant below is a size in a 400-wide design divided by this value, then
        // multiplied by the real diameter. For example, 120/400 at width 200 gives 60.
        final double circleDiameter = 400.0;
        double diameter = width;
        Bitmap result = Bitmap.createBitmap(
                (int) diameter,
                (int) diameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        double center = diameter / 2.0;

        ArrayList<Point> locations = new ArrayList<>();
        // Any other count, such as seven or more, hits no case. The transparent canvas is still
        // saved and returned.
        switch (pictures.size()) {
            case 0:
                break;
            case 1: {
                Bitmap image = Resize(pictures.get(0), width);
                // The picture is resized to exactly width by width and the shader has no local
                // matrix, so the picture's origin sits at the canvas origin and the oval shows the
                // whole picture.
                BitmapShader shader = new BitmapShader(image, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
                paint.setShader(shader);
                canvas.drawOval(new RectF(0, 0, width, width), paint);
            }
            break;
            case 2: {
                // Width 200 gives centres (60,60) and (140,140), 113.1 apart. Each picture has
                // radius 60 and the cut radius is 70.5, so the two circles overlap.
                double smallHeadRadius = 120/circleDiameter;
                double bigHeadRadius = 141/circleDiameter;
                double left = smallHeadRadius*diameter;
                locations.add(new Point(left, left));
                double right = diameter - left;
                locations.add(new Point(right, right));
                DrawCircles(pictures, locations, canvas, left, bigHeadRadius*diameter);
            }
            break;
            case 3: {
                final double smallHead = 104 / circleDiameter;
                // The three centres form an equilateral triangle that is centred vertically. At
                // width 400, tip is 104 and y is about 12.9, which gives centres (200,116.9),
                // (296,283.1) and (104,283.1). Each side is about 192, and the top and bottom
                // margins are both about 12.9.
                double circleCenter = 0.52*Cos(30.0);
                double y = (1.0 - (((circleCenter-smallHead)*2 + 1.0)*Cos(30.0) - smallHead))/2.0;
                y = y * diameter;
                double tip = smallHead * diameter;
                locations.add(new Point(center, tip+y));
                locations.add(new Point(diameter-tip, diameter-tip-y));
                locations.add(new Point(tip, diameter-tip-y));
                final double bigHead = 125 / circleDiameter;
                DrawCircles(pictures, locations, canvas, tip, bigHead*diameter);
            }
            break;
            case 4: {
                final double smallHead = 104/circleDiameter;
                // At width 400 the corner centres sit at 104 and 296, so neighbours are 192 apart
                // while their radii sum to 208, giving a 16-pixel overlap.
                double tip = smallHead * diameter;
                locations.add(new Point(tip, tip));
                locations.add(new Point(diameter - tip, tip));
                locations.add(new Point(diameter - tip, diameter - tip));
                locations.add(new Point(tip, diameter - tip));
                final double bigHead = 117 / circleDiameter;
                DrawCircles(pictures, locations, canvas, tip, bigHead*diameter);
            }
            break;
            case 5: {
                final double smallHead = 80.0 / circleDiameter;
                final double bigHead = 90.0 / circleDiameter;
                // The value is chosen so that R·sin72 equals 0.3 of the diameter. At width 400, R
                // is about 126.2 and the side centres land at x 80 and 320, so circles of radius
                // 80 touch both edges. Each y is shifted by R(1−cos36)/2 to centre the pentagon
                // vertically, because its vertices span −R to +R·cos36. The points run top, right,
                // lower right, lower left, left, which is clockwise on screen.
                double circumradius = 0.3 / Sin(72.0);
                circumradius = circumradius * diameter;
                locations.add(new Point(center, center+circumradius-(circumradius+circumradius*Cos(36.0))/2-circumradius));
                locations.add(new Point(center+Sin(72.0)*circumradius, center+circumradius-(circumradius+circumradius*Cos(36.0))/2-circumradius*Cos(72.0)));
                locations.add(new Point(center+Sin(36.0)*circumradius, center+circumradius-(circumradius+circumradius*Cos(36.0))/2+circumradius*Cos(36.0)));
                locations.add(new Point(center-Sin(36.0)*circumradius, center+circumradius-(circumradius+circumradius*Cos(36.0))/2+circumradius*Cos(36.0)));
                locations.add(new Point(center-Sin(72.0)*circumradius, center+circumradius-(circumradius+circumradius*Cos(36.0))/2-circumradius*Cos(72.0)));
                DrawCircles(pictures, locations, canvas, smallHead*diameter, bigHead*diameter);
            }
            break;
            case 6: {
                final double smallHead = 75/circleDiameter;
                final double bigHead = 85/circleDiameter;

                // At width 400 the ring radius is 125, which is also the distance between
                // neighbouring hexagon centres. Two radii of 75 sum to 150, so neighbours overlap,
                // and the outer edges reach 125+75=200, the canvas edge. The points start upper
                // left and go clockwise.
                double ringRadius = 125.0 / circleDiameter * diameter;
                locations.add(new Point(center - Cos(60.0)*ringRadius, center - Sin(60.0)*ringRadius));
                locations.add(new Point(center + Cos(60.0)*ringRadius, center - Sin(60.0)*ringRadius));
                locations.add(new Point(center + ringRadius, center));
                locations.add(new Point(center + Cos(60.0)*ringRadius, center + Sin(60.0)*ringRadius));
                locations.add(new Point(center - Cos(60.0)*ringRadius, center + Sin(60.0)*ringRadius));
                locations.add(new Point(center - ringRadius, center));
                DrawCircles(pictures, locations, canvas, smallHead*diameter, bigHead*diameter);

            }
            break;
        }
        // PNG is lossless, so the quality value 80 has no effect. An IOException is only printed,
        // and the bitmap is returned whether or not the file was written.
        try {
            OutputStream imageOut = new FileOutputStream(targetFile);
            result.compress(Bitmap.CompressFormat.PNG, 80, imageOut);
            imageOut.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    double Sin(double degree) {
        // Converts degrees to radians before the Math call. The layouts pass angles in degrees.
        double radian = degree/180*Math.PI;
        return Math.sin(radian);
    }

    double Cos(double degree) {
        double radian = degree/180*Math.PI;
        return Math.cos(radian);
    }

    /**
     * A 2-D vector in canvas coordinates, where y grows downward.
     */
    private static class Point {
        Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        Point Sub(Point r) {
            return new Point(this.x-r.x, this.y-r.y);
        }

        Point Add(Point r) {
            return new Point(this.x+r.x, this.y+r.y);
        }

        double Distance(Point r) {
            double dx = this.x-r.x;
            double dy = this.y-r.y;
            return Math.sqrt(dx*dx+dy*dy);
        }

        double AngleTo(Point r) {
            // The result is the direction from r to this, in degrees within [0,360). Because y
            // points down, angles grow clockwise, which matches Path.addArc. For example,
            // this=(0,10) and r=(0,0) give 90, pointing straight down.
            double radian = Math.atan2(this.y-r.y, this.x-r.x);
            return (radian/Math.PI*180+360.0)%360.0;
        }

        Point Normal() {
            // A zero vector divides 0 by 0, so both components become NaN.
            double r = Math.sqrt(this.x*this.x+this.y*this.y);
            return new Point(this.x/r, this.y/r);
        }

        Point Scale(double k) {
            return new Point(this.x*k, this.y*k);
        }

        double x;
        double y;
    }

    private static class Circle {
        Circle(double x, double y, double r) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.left = this.x-this.r;
        }

        /**
         * Uses the standard two-circle intersection. d is the distance between centres, a is the
         * distance from this centre to the chord's midpoint, and h is half the chord. The two
         * points are mid offset by ±h along the perpendicular. For example, circles (0,0,5) and
         * (8,0,5) give a=4, h=3 and points (4,−3) and (4,3). If the circles do not meet, h is NaN,
         * so the layouts depend on neighbours overlapping.
         */
        Pair<Point, Point> Intersections(Circle r) {
            Point center0 = new Point(this.x, this.y);
            Point center1 = new Point(r.x, r.y);
            double d = center0.Distance(center1);
            double a = (this.r*this.r-r.r*r.r+d*d)/(2*d);
            double h = Math.sqrt(this.r*this.r-a*a);
            Point mid = center1.Sub(center0).Scale(a/d).Add(center0);
            double x3 = mid.x+(center1.y-center0.y)*h/d;
            double y3 = mid.y-(center1.x-center0.x)*h/d;
            double x4 = mid.x-(center1.y-center0.y)*h/d;
            double y4 = mid.y+(center1.x-center0.x)*h/d;
            return new Pair<>(new Point(x3, y3), new Point(x4, y4));
        }

        double x;
        double y;
        double r;
        double left;
    }

    /**
     * Paints pictures in list order. Each picture i is cut by a circle of radius bigHead around
     * the next centre, wrapping so that the last picture is cut by the first, which leaves a gap
     * around the neighbour. locations must hold at least as many points as there are pictures.
     */
    void DrawCircles(ArrayList<Bitmap> pictures, ArrayList<Point> locations, Canvas canvas, double smallHead, double bigHead) {
        // Truncates to int, so Radius (half the bitmap width) can be up to half a pixel smaller
        // than smallHead.
        int Head = (int) (2.0*smallHead);
        for (int i = 0; i < pictures.size(); ++i) {
            Point centerI = locations.get(i);
            Point centerN = locations.get((i+1)%pictures.size());
            Bitmap bitmap = Resize(pictures.get(i), Head);
            final float Radius = bitmap.getWidth()/2.0f;
            Path path = new Path();
            // With two pictures, the second is drawn as a full circle. Otherwise each would be cut
            // by the other.
            if (pictures.size() != 2 || i != 1) {
                Circle circleI = new Circle(centerI.x, centerI.y, Radius);
                Circle circleN = new Circle(centerN.x, centerN.y, bigHead);
                Pair<Point, Point> intersections = circleI.Intersections(circleN);

                Point isction = new Point(centerI.x, centerI.y);
                Point isctionN = new Point(centerN.x, centerN.y);
                double angle0 = intersections.first.AngleTo(isction);
                double angle1 = intersections.second.AngleTo(isction);
                // Forces the arc on the picture's own circle to be the major one, sweeping 180
                // degrees or more. If the sweep from angle0 is short, the arc instead starts at
                // angle1 and goes the other way, which keeps the side away from the neighbour.
                double sweep = (angle1-angle0+360)%360;
                if (sweep < 180) {
                    sweep = (angle0-angle1+360)%360;
                    angle0 = angle1;
                }
                path.addArc(new RectF((float)(isction.x-Radius), (float)(isction.y-Radius),
                                (float)(isction.x+Radius), (float)(isction.y+Radius)),
                            (float) angle0, (float) sweep);
                double angle2 = intersections.first.AngleTo(isctionN);
                double angle3 = intersections.second.AngleTo(isctionN);
                double sweep1 = (angle3-angle2+360)%360;
                // Turns a clockwise sweep into the matching counter-clockwise one with the same
                // end point. For example, from 100 to 160 the sweep is 60, which becomes −300.
                if (sweep1 > 0)
                    sweep1 -= 360;
                path.addArc(new RectF((float)(isctionN.x-bigHead), (float)(isctionN.y-bigHead),
                                (float)(isctionN.x+bigHead), (float)(isctionN.y+bigHead)),
                            (float) angle2, (float) sweep1);
                path.close();
            } else {
                AddCircle(path, centerI.x-Radius, centerI.y-Radius, 2*Radius);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix m = new Matrix();
            // Moves the bitmap's top-left corner onto the corner of the circle's bounding box, so
            // the square picture lines up exactly under the clip path.
            m.setTranslate((float)(centerI.x-Radius), (float)(centerI.y-Radius));
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            canvas.drawPath(path, paint);
        }
    }

    void AddCircle(Path path, double left, double top, double diameter) {
        // Converts a bounding box, given as left, top and diameter, into the centre and radius
        // that Path.addCircle expects.
        double cr = diameter/2.0;
        path.addCircle((float)(left+cr), (float)(top+cr), (float) cr, Path.Direction.CW);
    }

    /**
     * Crops the longer side equally from both ends to a centred square, then scales that square to
     * width by width. For example, 300×200 uses source (50,0,250,200). A null image becomes a
     * transparent square, and an image already the right size is returned as the same instance.
     */
    private Bitmap Resize(Bitmap image, int width) {
        if (image == null)
            return Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        if (image.getWidth() == width && image.getHeight() == width)
            return image;
        double imageW = image.getWidth();
        double imageH = image.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        RectF dst = new RectF(0, 0, width, width);
        if (imageW > imageH) {
            double src_off = (imageW-imageH)/2.0;
            canvas.drawBitmap(image, new Rect((int)src_off, 0, (int)(imageW-src_off), (int)imageH), dst, null);
        } else {
            double src_off = (imageH-imageW)/2.0;
            canvas.drawBitmap(image, new Rect(0, (int)src_off, (int)imageW, (int)(imageH-src_off)), dst, null);
        }
        return newImage;
    }

    public static Bitmap load(String imagePath){
        try {
            InputStream imageIn = new FileInputStream(imagePath);
            try {
                // BitmapFactory.decodeStream returns null for data it cannot decode. The finally
                // block closes the stream on every path.
                return BitmapFactory.decodeStream(imageIn);
            } finally {
                imageIn.close();
            }
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Unlike Resize, returns null when the file cannot be loaded. width is truncated to an int
     * before comparing.
     */
    Bitmap LoadAndResize(String path, double width){
        Bitmap image = AvartarGenerator.load(path);
        if (image == null)
            return null;
        int w = (int)width;
        if (image.getWidth() == w && image.getHeight() == w)
            return image;
        return Resize(image, w);
    }
}
