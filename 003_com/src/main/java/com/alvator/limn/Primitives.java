package com.alvator.limn;

// Sometimes easier to define a standard polygon model as a primitive shape
// In this class we have methods that construct the standard primitives
public class Primitives
{
  // These are the core points of a unit cube with one corner at the origin
  static final double[][] CUBE_ORIGIN_PTS =
   {{ 1.0, 1.0, 1.0 }, // 0
    { 0.0, 1.0, 1.0 }, // 1
    { 0.0, 0.0, 1.0 }, // 2
    { 1.0, 0.0, 1.0 }, // 3
    { 1.0, 1.0, 0.0 }, // 4
    { 0.0, 1.0, 0.0 }, // 5
    { 0.0, 0.0, 0.0 }, // 6
    { 1.0, 0.0, 0.0 }};// 7

  // These are the core points of a cube centered at origin (side 2.0)
  static final double[][] CUBE_PTS = 
   {{  1.0,  1.0,  1.0 }, // 0
    { -1.0,  1.0,  1.0 }, // 1
    { -1.0, -1.0,  1.0 }, // 2
    {  1.0, -1.0,  1.0 }, // 3
    {  1.0,  1.0, -1.0 }, // 4
    { -1.0,  1.0, -1.0 }, // 5
    { -1.0, -1.0, -1.0 }, // 6
    {  1.0, -1.0, -1.0 }};// 7

  // These are the core points of a side 200x200x2
  static final double[][] SIDE_PTS = 
   {{  100.0,  100.0,  1.0 }, // 0
    { -100.0,  100.0,  1.0 }, // 1
    { -100.0, -100.0,  1.0 }, // 2
    {  100.0, -100.0,  1.0 }, // 3
    {  100.0,  100.0, -1.0 }, // 4
    { -100.0,  100.0, -1.0 }, // 5
    { -100.0, -100.0, -1.0 }, // 6
    {  100.0, -100.0, -1.0 }};// 7

  // Here are the quad sides, ordered [0], [1], [2] and [3]
  static final int[][] CUBE_SIDES =
   {{2,1,0,3}, // front
    {2,3,7,6}, // right
    {3,0,4,7}, // top
    {0,1,5,4}, // left
    {1,2,6,5}, // bot
    {7,4,5,6}};// back

  // a cube centered at the origin (side 2.0)
  public static Polyhedron cube(ShadedColor col)
   {
     // Copies the shared table into separate x, y and z arrays, so CUBE_PTS itself is not handed
     // on to the polyhedron.
     int noPoints = CUBE_PTS.length;
     double[] x = new double[noPoints];
     double[] y = new double[noPoints];
     double[] z = new double[noPoints];

     for (int i = 0; i < noPoints; i++) {
       x[i] = CUBE_PTS[i][0];
       y[i] = CUBE_PTS[i][1];
       z[i] = CUBE_PTS[i][2];
     }
     // The point count 8 is written out and must stay equal to CUBE_PTS.length.
     ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z, 8);

     int noSides = CUBE_SIDES.length;
     IndexingPolygon[] polygons = new IndexingPolygon[noSides];
     // Face ids are "0" to "5" in CUBE_SIDES order: front, right, top, left, bot, back.
     for (int n = 0; n < noSides; n++) {
       polygons[n] = new RenderedPolygon(CUBE_SIDES[n], col);
       polygons[n].setId(String.valueOf(n));
     }
     Polyhedron poly = new Polyhedron(pts, polygons);
     return(poly);
   }

  // a cube centered at the origin (side 2.0)
  public static Polyhedron renderedCube(ShadedColor color)
   {
     int noPoints = CUBE_PTS.length;
     double[] x = new double[noPoints];
     double[] y = new double[noPoints];
     double[] z = new double[noPoints];
     for (int i = 0; i < noPoints; i++) {
       x[i] = CUBE_PTS[i][0];
       y[i] = CUBE_PTS[i][1];
       z[i] = CUBE_PTS[i][2];
     }
     // The point count 8 must stay equal to CUBE_PTS.length.
     ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z, 8);
     int noSides = CUBE_SIDES.length;
     IndexingPolygon[] polygons = new IndexingPolygon[noSides];
     for (int n = 0; n < noSides; n++) {
       polygons[n] = new RenderedPolygon(CUBE_SIDES[n], color);
       polygons[n].setId(String.valueOf(n));
     }
     Polyhedron poly = new Polyhedron(pts, polygons);
     return(poly);
   }

  // a flat unit square in the z = 0 plane with one corner at (0,0,0)
  public static Polyhedron renderedSheet(ShadedColor color)
   {
     int noPoints = 4;
     double[] x = { 0.0, 0.0, 1.0, 1.0 };
     double[] y = { 0.0, 1.0, 1.0, 0.0 };
     double[] z = { 0.0, 0.0, 0.0, 0.0 };
     ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z, noPoints);

     IndexingPolygon[] polygons = new IndexingPolygon[1];
     // The single face gets the id "0".
     polygons[0] = new RenderedPolygon("0", new int[]{0, 1, 2, 3}, color);

     Polyhedron poly = new Polyhedron(pts, polygons);
     return(poly);
   }

  // a cube with an origin such that one corner point is at (0,0,0)   
  public static Polyhedron renderedCubeOrigin(ShadedColor color)
   {
     int noPoints = CUBE_ORIGIN_PTS.length;
     double[] x = new double[noPoints];
     double[] y = new double[noPoints];
     double[] z = new double[noPoints];
     for (int i = 0; i < noPoints; i++) {
       x[i] = CUBE_ORIGIN_PTS[i][0];
       y[i] = CUBE_ORIGIN_PTS[i][1];
       z[i] = CUBE_ORIGIN_PTS[i][2];
     }
     // The point count 8 must stay equal to CUBE_ORIGIN_PTS.length.
     ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z, 8);
     int noSides = CUBE_SIDES.length;
     IndexingPolygon[] polygons = new IndexingPolygon[noSides];
     for (int n = 0; n < noSides; n++) {
       polygons[n] = new RenderedPolygon(CUBE_SIDES[n], color);
       polygons[n].setId(String.valueOf(n));
     }
     Polyhedron poly = new Polyhedron(pts, polygons);
     return(poly);
   }

  // make a box of the specified size in x, y and z
  public static Polyhedron renderedBox(int xLen, int yLen, int zLen, ShadedColor color)
   {
     int noPoints = 8;
     double[] x = new double[8];
     double[] y = new double[8];
     double[] z = new double[8];

     // Points 0 to 3 form the z = 0 ring and points 4 to 7 the z = zLen ring, with the same x, y
     // order in both rings, so each side quad pairs i with i+4.
     x[0] =     0.0;   x[1] =     0.0;   x[2] = xLen;   x[3] = xLen;
     y[0] =     0.0;   y[1] = yLen;      y[2] = yLen;   y[3] =  0.0;
     z[0] =     0.0;   z[1] =     0.0;   z[2] =  0.0;   z[3] =  0.0;

     x[4] =     0.0;   x[5] =     0.0;   x[6] = xLen;   x[7] = xLen;
     y[4] =     0.0;   y[5] = yLen;      y[6] = yLen;   y[7] =  0.0;
     z[4] = zLen  ;    z[5] = zLen;      z[6] = zLen;   z[7] = zLen;

     ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z,8);

     // ordered [0], [1], [2] and [3]
     int noSides = 6;
     IndexingPolygon[] polygons = new IndexingPolygon[noSides];
     // These polygons get no id, unlike the cube faces.
     polygons[0] = new RenderedPolygon(new int[]{0,1,5,4}, color);
     polygons[1] = new RenderedPolygon(new int[]{1,2,6,5}, color);
     polygons[2] = new RenderedPolygon(new int[]{2,3,7,6}, color);
     polygons[3] = new RenderedPolygon(new int[]{3,0,4,7}, color);
     polygons[4] = new RenderedPolygon(new int[]{2,1,0,3}, color);
     polygons[5] = new RenderedPolygon(new int[]{4,5,6,7}, color);

     Polyhedron poly = new Polyhedron(pts, polygons);
     return(poly);
   }

  // a 200 x 200 x 2 box
  public static Polyhedron renderedSide(ShadedColor color)
   {
     // renderedBox puts one corner at the origin, so this box spans 0..200, 0..200, 0..2 and is
     // not centred like SIDE_PTS.
     return(renderedBox(200, 200, 2, color));
   }

  // Input 'values' vector, 'width' and 'height' per block, len and color 
  public static Polyhedron renderedValue(double[] values, int width, int height, int len,
                                         ShadedColor color)
   {
     // each value becomes a ring of four points centred on y = values[i], spaced 'len' apart in x
     int noPoints = values.length*4;
     double[] x = new double[noPoints];
     double[] y = new double[noPoints];
     double[] z = new double[noPoints];

     int xpos    = 0;
     // Dividing by 2.0 keeps the half for odd sizes, e.g. height 5 gives hh 2.5.
     double hh = height/2.0;
     double hw = width/2.0;
     for (int i = 0; i < values.length; i++)
      {
        int n = (i*4);

        // xpos is advanced after the ring is placed, so ring i sits at x = i*len.
        x[n+0] = xpos; x[n+1] = xpos; x[n+2] = xpos; x[n+3] = xpos;
        xpos += len;
        y[n+0] = values[i]-hh;   z[n+0] = hw;
        y[n+1] = values[i]+hh;   z[n+1] = hw;
        y[n+2] = values[i]+hh;   z[n+2] = -hw;
        y[n+3] = values[i]-hh;   z[n+3] = -hw;  
      }

      ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z,noPoints);

     // ordered [0], [1], [2] and [3]
      int noSides = noPoints-2;
      IndexingPolygon[] polygons = new IndexingPolygon[noSides];
      for (int i = 0; i < values.length-1; i++)
       {
          int n = (i*4);
          // Ids are built from the first point index of the ring, e.g. ring 1 gives "4-0" to
          // "4-3".
          polygons[n  ] = new RenderedPolygon(n+"-0", new int[]{n  ,n+1,n+5,n+4}, color); 
          polygons[n+1] = new RenderedPolygon(n+"-1", new int[]{n+1,n+2,n+6,n+5}, color); 
          polygons[n+2] = new RenderedPolygon(n+"-2", new int[]{n+2,n+3,n+7,n+6}, color); 
          polygons[n+3] = new RenderedPolygon(n+"-3", new int[]{n+3,n  ,n+4,n+7}, color); 
       }

      // and end caps
      polygons[noSides-2] = new RenderedPolygon("start", new int[]{0, 3, 2, 1}, color);  
      // This cap walks the last ring in the opposite sense to the start cap, since the two caps
      // face opposite ways along x.
      polygons[noSides-1] = new RenderedPolygon("end",   new int[]{noPoints-1,noPoints-4,
                                                                   noPoints-3,noPoints-2}, color);  
      Polyhedron poly = new Polyhedron(pts, polygons);
      return(poly);
   }

   // construct a 'value' block from given start and end values
  public static Polyhedron buildValue(double value1, double value2, int width, int height, int xpos,
                                      int len, ShadedColor color)
   {
     // One segment of renderedValue. The start ring at xpos is centred on value1 and the end ring
     // at xpos+len on value2.
     int noPoints = 8;
     double hh = height/2.0;
     double hw = width/2.0;

     double[] x  = new double[8];
     double[] y  = new double[8];
     double[] z  = new double[8];

     x[3] = xpos; x[2] = xpos; x[1] = xpos; x[0] = xpos;
     x[7] = (xpos+len); x[6] = (xpos+len); x[5] = (xpos+len); x[4] = (xpos+len);

     y[0] = value1-hh; y[1] = value1+hh; y[2] = value1+hh; y[3] = value1-hh;
     y[4] = value2-hh; y[5] = value2+hh; y[6] = value2+hh; y[7] = value2-hh;
     z[0] = hw;  z[1] = hw;  z[2] = -hw; z[3] = -hw;
     z[4] = hw;  z[5] = hw;  z[6] = -hw; z[7] = -hw;
     ArrayOf3dPoints pts = new ArrayOf3dPoints(x,y,z,8);

     // ordered [0], [1], [2] and [3]
     int noSides = 6;
     IndexingPolygon[] polygons = new IndexingPolygon[noSides];
     // The face order and indices match renderedBox. Face 4 caps the start ring and face 5 the end
     // ring.
     polygons[0] = new RenderedPolygon(new int[]{0,1,5,4}, color);
     polygons[1] = new RenderedPolygon(new int[]{1,2,6,5}, color);
     polygons[2] = new RenderedPolygon(new int[]{2,3,7,6}, color);
     polygons[3] = new RenderedPolygon(new int[]{3,0,4,7}, color);
     polygons[4] = new RenderedPolygon(new int[]{2,1,0,3}, color);
     polygons[5] = new RenderedPolygon(new int[]{4,5,6,7}, color);

   return(new Polyhedron(pts, polygons));
   }
}
