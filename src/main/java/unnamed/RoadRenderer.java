/*
 * Pseudo-3D road drawn as one band per segment row, from the bottom of the camera view upward.
 * buildTrackMask allocates segments and roadMask, so it has to run before the other methods.
 * layoutSegments fills the row table with width, track position and bend, using curveOffsets from
 * updateCurve and the running distance. drawSegments paints each row from the road or shoulder
 * strip images, choosing by the animated roadMask stripes. findSegmentPoint and computeOffset read
 * the same table to map between track positions and screen coordinates, so they reflect the last
 * layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RoadRenderer
{
    private String[] roadImagePaths = {"/res/back/road_01.pix"// 0
        , "/res/back/road_02.pix"// 1
        , "/res/back/road_11.pix"// 2
        , "/res/back/road_12.pix"// 3
    };
    public static RoadRenderer instance;
    public int roadColor;
    public int shoulderColor;
    protected int horizonY;
    public static int viewHeight;
    public boolean attractMode;
    public int frameIndex;
    /**
     * Stripe pattern of 40 animation frames by 170 rows; 1 picks the road colors and 0 the
     * shoulder colors.
     */
    public static byte roadMask[][];
    protected int lastX;
    /**
     * Fixed point with 10 fractional bits; readers shift it right by 10.
     */
    protected static int distance;
    protected int segmentHeight;
    private ImageStrip roadBuffer = new ImageStrip(true, 320, 240);
    private ImageStrip shoulderBuffer = new ImageStrip(true, 320, 240);
    private int scrollOffset = 0;
    private int horizonBase = 112;
    /**
     * Bend values for the 180 track units starting at trackPos, filled by updateCurve.
     */
    private static int[] curveOffsets = new int[180];
    private static int trackPos;
    private int segmentCount;
    /**
     * Per row: [0] width, [1] track position, [2] horizontal shift relative to the row before, [3]
     * set to 0.
     */
    private static int segments[][];
    private int animCounter = 50;
    
    private RoadRenderer()
    {
    }
    
    public static RoadRenderer getInstance()
    {
        if (instance == null)
        {
            instance = new RoadRenderer();
        }
        return instance;
    }
    
    public int getDistance()
    {
        return distance >> 10;
    }
    
    public void setTheme(int roadIdx, int shoulderIdx)
    {
        roadBuffer.loadAll(roadImagePaths[roadIdx], true, Camera.paletteBuf);
        shoulderBuffer.loadAll(roadImagePaths[shoulderIdx], true, Camera.paletteBuf);
        // Colors are ARGB ints picked by the scroller's theme; themes other than 0 and 1 share the
        // last pair.
        if (StageScene.getScroller().theme == 0)
        {
            roadColor = -9092571;
            shoulderColor = -5675716;
        }
        else if (StageScene.getScroller().theme == 1)
        {
            roadColor = -10660348;
            shoulderColor = -8160507;
        }
        else
        {
            roadColor = -10004635;
            shoulderColor = -7637112;
        }
    }
    
    // Each animation frame holds alternating stripes whose spacing shrinks with perspective
    public static void buildTrackMask()
    {
        segments = new int[200][4];
        roadMask = new byte[40][170];
        for (int row = 0; row < 40; row++)
        {
            int state = 1;
            // Here row is an animation frame; starting offset at -row shifts every stripe along
            // the perspective curve, so cycling frames scrolls the stripes.
            int offset = -row;
            // Offset 0 gives 3025/65 = 46 and offset 20 gives (3025-360)/85 = 31, so the first
            // band of frame 0 covers rows 46 down to 31.
            int start = (3025 - 18 * offset) / (65 + offset);
            while (offset < 160)
            {
                offset += 20;
                int left = start;
                start = (3025 - 18 * offset) / (65 + offset);
                fillMaskRow(row, left, start, (byte) state);
                if (state == 1)
                {
                    state = 0;
                }
                else
                {
                    state = 1;
                }
            }
        }
    }
    
    private static void fillMaskRow(int row, int from, int to, byte val)
    {
        // Fills from from down to to inclusive; start shrinks as offset grows, so from >= to for
        // each band.
        for (int i = from; i >= to; i--)
        {
            roadMask[row][i] = val;
        }
    }
    
    public void updateCurve(int pos, int span)
    {
        StageScene scene = StageScene.getScroller();
        trackPos = pos - scene.scrollDist;
        for (int i = 0; i < 180; i++)
        {
            // Each entry ends as its raw value -2*span*sin(i) minus the already adjusted previous
            // entry: c[i] = raw[i] - c[i-1].
            curveOffsets[i] = -MathUtil.sin(i) * span * 2;
            if (i > 0)
            {
                curveOffsets[i] -= curveOffsets[i - 1];
            }
        }
    }
    
    public void reset(int p1, int p2)
    {
        // The 2 here matches the two one-pixel image lines that drawSegments draws per row.
        segmentHeight = 2;
        distance = p2 << 10;
        horizonY = 600;
        viewHeight = Camera.viewBase;
    }
    
    public int getSegmentSpan()
    {
        // Total pixel height of the rows from the last layout.
        return segmentCount * segmentHeight;
    }
    
    public int getHorizonY()
    {
        return horizonY;
    }
    
    public void render(Graphics g, Camera cam, int offset)
    {
        renderRoad(g, cam);
    }
    
    protected void renderRoad(Graphics g, Camera cam)
    {
        drawSegments(g, cam);
    }
    
    protected void advanceAnimation(Camera cam)
    {
        // Steps 3 frames in attract mode, otherwise camera speed / 6. It wraps to the other end
        // instead of using a modulo: frame 38 plus 5 becomes 0, not 3.
        int step = 0;
        if (attractMode)
        {
            step = 3;
        }
        else
        {
            step = cam.speed / 6;
        }
        frameIndex = frameIndex + step;
        if (frameIndex > roadMask.length - 1)
        {
            frameIndex = 0;
        }
        if (frameIndex < 0)
        {
            frameIndex = roadMask.length - 1;
        }
    }
    
    public void drawSegments(Graphics g, Camera cam)
    {
        int bottomY = cam.getBottom() - segmentHeight;
        int topWidth = segments[0][0];
        int bottomWidth = segments[segmentCount - 1][0];
        int halfDiff = (topWidth - bottomWidth) / 2;
        int step2 = segmentCount * segmentHeight;
        int anchorY = cam.getTop();
        int anchorX = cam.getLeft();
        StageScene scene = StageScene.getScroller();
        anchorX += scene.shakeY;
        int centerY = anchorY + cam.getWidth() / 2;
        int offset = distance >> 10;
        // diff and sign give how far the road base is from the view centre; each row is shifted by
        // an amount growing with its height, so rows near the horizon move most.
        int diff = MathUtil.abs(centerY - offset);
        int sign;
        if (centerY > offset)
        {
            sign = -1;
        }
        else
        {
            sign = 1;
        }
        int startH = 0;
        int bufStartY = 0;
        int bufH = roadBuffer.getWidth();
        // Rows start at 36 / segmentHeight, so the bottom 36 pixels are not painted here.
        for (int row = 36 / segmentHeight; row < segmentCount; row++)
        {
            int segW = segments[row][0] / 2;
            // Bend shifts accumulate, so a curve displaces every row above where it starts.
            offset += segments[row][2];
            int drawX = offset - anchorY - segW;
            // With halfDiff 100, diff 40, row 50, height 2, topWidth 600 and step2 200:
            // 100*40*100/300/200 = 6 pixels.
            int taper = halfDiff * diff * (row * segmentHeight) / (topWidth / 2) / step2;
            drawX -= taper * sign;
            int right = drawX + segW * 2;
            startH = 0;
            bufStartY = bufH;
            int maskRow = segmentHeight + row * segmentHeight + row * segmentHeight % 3 - segmentHeight;
            animCounter += 2;
            // Indexed from the top (segmentCount - row), so segmentCount must stay below 170.
            if (roadMask[frameIndex][segmentCount - row] == 1)
            {
                // The band is first filled across the whole view width, then the two image lines
                // for rows row*2 and row*2+1 are drawn at drawX.
                g.setColor(roadColor);
                g.fillRect(0, bottomY - row * segmentHeight + scene.shakeY, cam.getWidth(), segmentHeight);
                g.drawImage(roadBuffer.getImage(row * segmentHeight), drawX, bottomY - row * segmentHeight + scene.shakeY, 0x10 | 0x4);
                g.drawImage(roadBuffer.getImage(row * segmentHeight + 1), drawX, bottomY - row * segmentHeight + scene.shakeY + 1, 0x10 | 0x4);
            }
            else
            {
                g.setColor(shoulderColor);
                g.fillRect(0, bottomY - row * segmentHeight + scene.shakeY, cam.getWidth(), segmentHeight);
                g.drawImage(shoulderBuffer.getImage(row * segmentHeight), drawX, bottomY - row * segmentHeight + scene.shakeY, 0x10 | 0x4);
                g.drawImage(shoulderBuffer.getImage(row * segmentHeight + 1), drawX, bottomY - row * segmentHeight + scene.shakeY + 1, 0x10 | 0x4);
            }
        }
    }
    
    protected void layoutSegments(Camera c)
    {
        int trackStart = c.getStart();
        int trackEnd = trackStart + c.getRange();
        // The track step per row in 10-bit fixed point; it grows by Camera.zoomStep each row, so
        // higher rows cover more track.
        int zoomStatus = segmentHeight << 10;
        int curveStartX = -1;
        int startIdx = -1;
        int n = 0;
        int h;
        int pos = trackStart;
        while (pos < trackEnd)
        {
            // Width falls linearly to 0 at viewHeight: viewHeight 200, horizonY 600 and n = 50
            // give (200-100)*300/200 = 150, so width 300.
            h = (viewHeight - n * segmentHeight) * (horizonY / 2) / viewHeight;
            segments[n][0] = h * 2;
            segments[n][1] = pos;
            segments[n][2] = 0;
            segments[n][3] = 0;
            // The first row whose position lies in the curve table with a nonzero entry marks
            // where the bend starts.
            if (curveStartX < 0 && pos >= trackPos && pos < trackPos + 180)
            {
                if (curveOffsets[pos - trackPos] != 0)
                {
                    curveStartX = pos;
                    startIdx = n;
                }
            }
            pos += zoomStatus >> 10;
            zoomStatus += Camera.zoomStep;
            n++;
        }
        segmentCount = n;
        int bendSum = 0;
        if (curveStartX > 0)
        {
            // Sums curve entries from the bend start to the farthest row in segmentHeight steps,
            // skipping positions past the table.
            for (int i = curveStartX; i <= segments[segmentCount - 1][1]; i += segmentHeight)
            {
                if (i < trackPos + 180)
                {
                    bendSum += curveOffsets[i - trackPos];
                }
            }
            // For each segmentHeight of track passed since the last layout, distance moves by
            // bendSum/24, shifting the road base sideways through a curve.
            for (int i = lastX; i < trackStart; i += segmentHeight)
            {
                distance += bendSum / 24;
            }
            bendSum = bendSum >> 10;
            lastX = trackStart;
        }
        if (bendSum != 0)
        {
            int carry = 0;
            int tmpOff = 0;
            for (int i = startIdx; i < segmentCount; i++)
            {
                // Each row gets its elliptical offset minus the last nonzero one before it, so [2]
                // holds the increment that drawSegments adds up.
                segments[i][2] = computeEdgeX(bendSum, trackEnd - curveStartX, segments[i][1] - curveStartX);
                tmpOff = segments[i][2];
                segments[i][2] = segments[i][2] - carry;
                if (tmpOff != 0)
                {
                    carry = tmpOff;
                }
            }
        }
        // The stripe animation advances once per layout.
        advanceAnimation(c);
    }
    
    // Elliptical bend: offset at pos along a curve of the given span
    private int computeEdgeX(double offset, double span, double pos)
    {
        int sign = 1;
        if (offset < 0.0)
        {
            offset = -offset;
            sign = -1;
        }
        // The result is offset - sqrt(offset^2 (1 - pos^2/span^2)): 0 at pos 0, full offset at pos
        // = span. With offset 100, span 200 and pos 100 it is about 100 - 86.6, so 13.
        double inner = offset * offset - offset * offset * pos * pos / (span * span);
        return (int) (offset - MathUtil.sqrt(inner)) * sign;
    }
    
    public int[] findSegmentPoint(int p, int lateral, int trackPos, Camera c)
    {
        // Returns null beyond the camera range or more than 40 behind its start. Otherwise returns
        // {screen x, screen y, row half-width as a percent of the top half-width}.
        if (trackPos - c.getStart() > c.getRange() || c.getStart() - trackPos > 40)
        {
            return null;
        }
        int[] result = new int[3];
        // Nearest-row search: ties keep the earlier row, and if no row is within 10000 the result
        // stays row 0.
        int j = 10000;
        int bestIdx = 0;
        for (int i = 0; i < segmentCount; i++)
        {
            if (MathUtil.abs(trackPos - segments[i][1]) >= j)
            {
                continue;
            }
            j = MathUtil.abs(trackPos - segments[i][1]);
            bestIdx = i;
        }
        int bottomY = c.getBottom() - segmentHeight;
        int topW = segments[0][0];
        int bottomW = segments[segmentCount - 1][0];
        int taperDiff = (topW - bottomW) / 2;
        int bottomY2 = segmentCount * segmentHeight;
        int anchorY = c.getTop();
        int viewW = c.getWidth();
        int centerX = anchorY + viewW / 2;
        int offset = distance >> 10;
        int diffDist = centerX - offset;
        int segW = segments[bestIdx][0] / 2;
        // Adds the bends up to and including the chosen row, as drawSegments does.
        for (int i = 0; i <= bestIdx; i++)
        {
            offset += segments[i][2];
        }
        int taper = taperDiff * diffDist * (bestIdx * segmentHeight) / (topW / 2) / bottomY2;
        // p is a percent of the row's half-width: p 50 on a 150-pixel half-width adds 75.
        result[0] = offset - c.getTop() + p * segW / 100 + taper;
        result[1] = c.getBottom() - bestIdx * segmentHeight;
        result[2] = segW * 100 / (topW / 2);
        return result;
    }
    
    public int segmentX(int p, Camera c)
    {
        // Counts rows up from the camera bottom and returns that row's track position.
        int segIdx = (c.getBottom() - p) / segmentHeight;
        return segments[segIdx][1];
    }
    
    /**
     * Inverse of findSegmentPoint's x: turns screen x p1 back into a percent of the nearest row's
     * half-width, subtracting the same bend sum and taper.
     */
    public int computeOffset(int p1, int p2, int trackPos, Camera c)
    {
        int i;
        int j = 10000;
        int nearestSeg = 0;
        for (i = 0; i < segmentCount; i++)
        {
            if (MathUtil.abs(trackPos - segments[i][1]) >= j)
            {
                continue;
            }
            j = MathUtil.abs(trackPos - segments[i][1]);
            nearestSeg = i;
        }
        int topW = segments[0][0];
        int bottomW = segments[segmentCount - 1][0];
        int taperDiff = (topW - bottomW) / 2;
        int bottomY = segmentCount * segmentHeight;
        int centerX = c.getTop() + c.getWidth() / 2;
        int _distance = distance >> 10;
        int diffDist = centerX - _distance;
        int segW = segments[nearestSeg][0] / 2;
        for (i = 0; i <= nearestSeg; i++)
        {
            _distance += segments[i][2];
        }
        int taper = taperDiff * diffDist * (nearestSeg * segmentHeight) / (topW / 2) / bottomY;
        int result = p1 - _distance + c.getTop() - taper;
        return result * 100 / segW;
    }
    
    public void releaseBuffers()
    {
        // Frees both strip images; setTheme loads them again.
        roadBuffer.release();
        shoulderBuffer.release();
    }
}
