package com.alvator.data2.olap;

/**
 * A row or column axis of a cube: a single Level ("Level") or a Hierarchy of levels.
 */
public interface IDimension
{
   public String getType();

   public String getName();

   public int getLevelCount();

   public Level getLevel(int idx);
}
