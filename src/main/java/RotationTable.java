/*
 * Loads a 256-byte table from /sets/rot.set and turns the vector between two points into a
 * direction index. computeDirection splits the plane into 8 octants of 16 steps each, so its
 * result runs from 0 to 127. Its working values are static fields, so calls made at the same time
 * overwrite each other's values.
 */
import java.io.InputStream;

final class RotationTable {
   /**
    * Static, so all instances share it; the constructor fills it and registers itself in
    * GameConfig.rotation.
    */
   static byte[] rotationTable = new byte[256];
   private static int deltaX;
   private static int absDeltaX;
   private static int deltaY;
   private static int absDeltaY;
   private static int fraction;
   private static int octant;

   public RotationTable() {
      GameConfig.rotation = this;

      try {
         InputStream stream;
         (stream = this.getClass().getResourceAsStream("/sets/rot.set")).read(rotationTable, 0, 2);
         stream.read(rotationTable, 0, 256);
         stream.close();
      } catch (Exception e) {
      }
   }

   /**
    * The axis directions come out as 0 for negative y, 31 for negative x, 63 for positive y and 95
    * for positive x, with exact diagonals at 15, 47, 79 and 111; two equal points give 63.
    */
   public static int computeDirection(int fromX, int fromY, int toX, int toY) {
      deltaX = toX - fromX;
      deltaY = toY - fromY;
      absDeltaX = deltaX;
      absDeltaY = deltaY;
      if (absDeltaX < 0) {
         absDeltaX = -absDeltaX;
      }

      if (absDeltaY < 0) {
         absDeltaY = -absDeltaY;
      }

      if (deltaX < 0) {
         if (deltaY < 0) {
            if (absDeltaY > absDeltaX) {
               // Scales the ratio of the smaller delta to the larger to the range 0 to 14 in fixed
               // point: dx -1 and dy -3 give 1024 / 3 = 341, and 341 * 15 / 1024 = 4, so the
               // result is 4.
               fraction = (absDeltaX << 10) / absDeltaY * 15 / 1024;
               octant = 0;
            } else if (absDeltaY < absDeltaX) {
               fraction = 15 - (absDeltaY << 10) / absDeltaX * 15 / 1024;
               octant = 1;
            } else {
               fraction = 15;
               octant = 0;
            }
         } else if (deltaY > 0) {
            if (absDeltaY > absDeltaX) {
               fraction = 15 - (absDeltaX << 10) / absDeltaY * 15 / 1024;
               octant = 3;
            } else if (absDeltaY < absDeltaX) {
               fraction = (absDeltaY << 10) / absDeltaX * 15 / 1024;
               octant = 2;
            } else {
               fraction = 47;
               octant = 0;
            }
         } else {
            octant = 0;
            fraction = 31;
         }
      } else if (deltaX > 0) {
         if (deltaY < 0) {
            if (absDeltaY > absDeltaX) {
               fraction = 15 - (absDeltaX << 10) / absDeltaY * 15 / 1024;
               octant = 7;
            } else if (absDeltaY < absDeltaX) {
               fraction = (absDeltaY << 10) / absDeltaX * 15 / 1024;
               octant = 6;
            } else {
               fraction = 111;
               octant = 0;
            }
         } else if (deltaY > 0) {
            if (absDeltaY > absDeltaX) {
               fraction = (absDeltaX << 10) / absDeltaY * 15 / 1024;
               octant = 4;
            } else if (absDeltaY < absDeltaX) {
               fraction = 15 - (absDeltaY << 10) / absDeltaX * 15 / 1024;
               octant = 5;
            } else {
               fraction = 79;
               octant = 0;
            }
         } else {
            octant = 0;
            fraction = 95;
         }
      } else if (deltaY < 0) {
         octant = 0;
         fraction = 0;
      } else {
         octant = 0;
         fraction = 63;
      }

      // Each octant adds 16, so octant 6 with fraction 5 gives 101.
      octant <<= 4;
      octant += fraction;
      if (octant < 0) {
         octant += 128;
      }

      if (octant > 128) {
         octant -= 128;
      }

      return octant;
   }
}
