/*
 * Holds named int and double constants whose names spell out their values; the private constructor
 * means the class is used only through its static fields.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

public final class ConstantNumber {

  /**
   * INTEGER_1024000 equals 1000 × 1024, and the next two are written as multiples of 1024: 10 ×
   * 1024 = 10240 and 100 × 1024 = 102400.
   */
  public static final int INTEGER_1024000 = 1024000;
  public static final int INTEGER_10240 = 1024 * 10;
  public static final int INTEGER_102400 = 1024 * 100;
  public static final int INTEGER_126 = 126;
  public static final int INTEGER_128 = 128;
  public static final int INTEGER_192 = 192;
  public static final int INTEGER_3 = 3;
  public static final int INTEGER_4 = 4;
  public static final int INTEGER_5 = 5;
  public static final int INTEGER_6 = 6;
  public static final int INTEGER_7 = 7;
  public static final int INTEGER_8 = 8;
  public static final int INTEGER_9 = 9;
  public static final int INTEGER_10 = 10;
  public static final int INTEGER_11 = 11;
  public static final int INTEGER_12 = 12;
  public static final int INTEGER_14 = 14;
  public static final int INTEGER_16 = 16;
  public static final int INTEGER_18 = 18;
  public static final int INTEGER_20 = 20;
  public static final int INTEGER_23 = 23;
  public static final int INTEGER_24 = 24;
  public static final int INTEGER_30 = 30;
  public static final int INTEGER_32 = 32;
  public static final int INTEGER_33 = 33;
  public static final int INTEGER_40 = 40;
  public static final int INTEGER_64 = 64;
  public static final int INTEGER_100 = 100;
  public static final int INTEGER_1000 = 1000;

  public static final int INTEGER_106 = 106;
  public static final int INTEGER_200 = 200;
  public static final int INTEGER_250 = 250;
  public static final int INTEGER_300 = 300;
  public static final int INTEGER_400 = 400;
  public static final int INTEGER_60 = 60;
  public static final int INTEGER_80 = 80;
  public static final int INTEGER_9999 = 9999;
  public static final int INTEGER_20000 = 20000;
  public static final int INTEGER_40000 = 40000;
  /**
   * Hex names keep the literal's spelling, so pairs such as HEX_0X03F and HEX_0X3F (63), HEX_0X07F
   * and HEX_0X7F (127), and HEX_0XF and HEX_0X0F (15) hold equal values.
   */
  public static final int HEX_0X03 = 0x03;
  public static final int HEX_0X03F = 0x3f;
  public static final int HEX_0X04 = 0x04;
  public static final int HEX_0X07F = 0x7F;
  public static final int HEX_0X1F = 0x1f;
  public static final int HEX_0X20 = 0x20;
  public static final int HEX_0X0F = 0x0f;
  public static final int HEX_0X30 = 0x30;
  public static final int HEX_0X39 = 0x39;
  public static final int HEX_0X3F = 0x3F;
  public static final int HEX_0X41 = 0x41;
  public static final int HEX_0X46 = 0x46;
  public static final int HEX_0X6A = 0x6A;
  public static final int HEX_0X80 = 0x80;
  public static final int HEX_0X7F = 0x7f;
  public static final int HEX_0X7FF = 0x7FF;
  public static final int HEX_0X085 = 0x085;
  public static final int HEX_0XC0 = 0xC0;
  public static final int HEX_0XE0 = 0xE0;
  public static final int HEX_0XF = 0XF;
  /**
   * NEGATIVE_2, NEGATIVE_420 and NEGATIVE_500 hold -2, -420 and -500, with the sign carried in the
   * name as a word.
   */
  public static final int NEGATIVE_2 = -2;
  public static final int NEGATIVE_420 = -420;
  public static final int NEGATIVE_500 = -500;
  /**
   * DOUBLE_60_0 is the only floating-point constant; every other field is an int.
   */
  public static final double DOUBLE_60_0 = 60.0;
  public static final int INTEGER_1024 = 1024;
  public static final int INTEGER_404 = 404;
  public static final int INTEGER_443 = 443;
  /**
   * INTEGER_127 equals HEX_0X7F and HEX_0X07F, and INTEGER_65536 further down is 2 to the 16th
   * power.
   */
  public static final int INTEGER_127 = 127;
  public static final int INTEGER_59 = 59;
  public static final int INTEGER_65536 = 65536;


  private ConstantNumber() {
  }
}
