/*
 * Holds the transform in twelve doubles and changes it in place: each concat multiplies its step
 * onto the left of what is held, and the make methods reset to identity and chain concats in
 * order.
 */
package com.alvator.limn;

import com.alvator.util.Angle3d;
import com.alvator.util.Point3d;

/**
 * A 3D affine transform: a 3 by 3 rotation and scale part and a translation. Each concat applies
 * its transform after the ones already in the matrix.
 */
public class Matrix3d
{
    public Matrix3d()
    {
        makeIdentity();
    }

    public void makeIdentity()
    {
        xx = 1; xy = 0; xz = 0; xo = 0;
        yx = 0; yy = 1; yz = 0; yo = 0;
        zx = 0; zy = 0; zz = 1; zo = 0;
    }

    public void concatRx(double a)
    {
        // Premultiplies by a rotation about x: only the y and z rows change, so the turn follows
        // everything already held, translation included.
        double c = Math.cos(a), s = Math.sin(a);
        double nyx = c * yx - s * zx, nyy = c * yy - s * zy, nyz = c * yz - s * zz, nyo = c * yo - s * zo;
        double nzx = s * yx + c * zx, nzy = s * yy + c * zy, nzz = s * yz + c * zz, nzo = s * yo + c * zo;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    public void concatRy(double a)
    {
        double c = Math.cos(a), s = Math.sin(a);
        double nxx = c * xx + s * zx, nxy = c * xy + s * zy, nxz = c * xz + s * zz, nxo = c * xo + s * zo;
        double nzx = c * zx - s * xx, nzy = c * zy - s * xy, nzz = c * zz - s * xz, nzo = c * zo - s * xo;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    public void concatRz(double a)
    {
        double c = Math.cos(a), s = Math.sin(a);
        // Example: on the identity, concatRz(Math.PI / 2) leaves xy = -1 and yx = 1, so (1, 0, 0)
        // maps to (0, 1, 0).
        double nxx = c * xx - s * yx, nxy = c * xy - s * yy, nxz = c * xz - s * yz, nxo = c * xo - s * yo;
        double nyx = s * xx + c * yx, nyy = s * xy + c * yy, nyz = s * xz + c * yz, nyo = s * xo + c * yo;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
    }

    public void concatS(double sx, double sy, double sz)
    {
        // The translation column is scaled too: concatT(1, 0, 0) then concatS(2, 2, 2) sends (1,
        // 0, 0) to (4, 0, 0), while the other order gives (3, 0, 0).
        xx *= sx; xy *= sx; xz *= sx; xo *= sx;
        yx *= sy; yy *= sy; yz *= sy; yo *= sy;
        zx *= sz; zy *= sz; zz *= sz; zo *= sz;
    }

    public void concatT(double dx, double dy, double dz)
    {
        // Only the translation changes, so the shift lands after every earlier step.
        xo += dx;
        yo += dy;
        zo += dz;
    }

    /**
     * Model to world: scale, then rotate about z, y and x, then move to pos.
     */
    public void makeMCStoWCStransform(Point3d pos, Angle3d agl, Point3d scale)
    {
        makeIdentity();
        concatS(scale.x, scale.y, scale.z);
        concatRz(agl.z);
        concatRy(agl.y);
        concatRx(agl.x);
        concatT(pos.x, pos.y, pos.z);
    }

    /**
     * World to view: the inverse of placing the camera at pos with the angles agl.
     */
    public void makeWCStoVCStransform(Point3d pos, Angle3d agl)
    {
        // Undoes the steps of makeMCStoWCStransform in reverse order, without a scale: shift by
        // -pos first, then turn back about x, y and z.
        makeIdentity();
        concatT(-pos.x, -pos.y, -pos.z);
        concatRx(-agl.x);
        concatRy(-agl.y);
        concatRz(-agl.z);
    }

    public void transform(ArrayOf3dPoints src, ArrayOf3dPoints dst)
    {
        for (int n = 0; n < src.npoints; n++)
        {
            // Coordinates are read into locals before writing, so src and dst may be the same
            // object; dst must hold at least src.npoints points.
            double x = src.x[n], y = src.y[n], z = src.z[n];
            dst.x[n] = xx * x + xy * y + xz * z + xo;
            dst.y[n] = yx * x + yy * y + yz * z + yo;
            dst.z[n] = zx * x + zy * y + zz * z + zo;
        }
    }

    /**
     * As transform, without the translation.
     */
    public void rotate(ArrayOf3dPoints src, ArrayOf3dPoints dst)
    {
        for (int n = 0; n < src.npoints; n++)
        {
            double x = src.x[n], y = src.y[n], z = src.z[n];
            dst.x[n] = xx * x + xy * y + xz * z;
            dst.y[n] = yx * x + yy * y + yz * z;
            dst.z[n] = zx * x + zy * y + zz * z;
        }
    }

    public void transformPoint(Point3d src, Point3d dst)
    {
        double x = src.x, y = src.y, z = src.z;
        dst.x = xx * x + xy * y + xz * z + xo;
        dst.y = yx * x + yy * y + yz * z + yo;
        dst.z = zx * x + zy * y + zz * z + zo;
    }

    /**
     * Row-major: row x gives the new x as xx*x + xy*y + xz*z + xo, and likewise for y and z.
     */
    private double xx, xy, xz, xo;
    private double yx, yy, yz, yo;
    private double zx, zy, zz, zo;
}
