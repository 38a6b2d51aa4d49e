/*
 * Implements a signed decimal floating-point number that keeps 20 significant digits as five
 * base-10000 groups, with a separate sign, a group exponent and a kind code for infinities and
 * NaN-like values. Text becomes a value through parse and goes back out through toString, which
 * picks plain or exponent notation from the exponent. Most arithmetic works on copies: operands
 * are aligned, combined group by group, renormalised so the top group is nonzero, and then rounded
 * by roundByMode using the group that fell below the window. Rounding and exceptional cases share
 * the static flags word and rounding mode, and exceptional results pass through signal, which
 * builds a default and hands it to the overridable onSignal. copy and valueOf let subclasses get
 * their own type back from most operations.
 */
package com.zalvetor.math;

/* Decimal number routines */

public class Decimal {

  /**
   * Group i has weight 10000^(exponent - 5 + i), so digits[4] is the most significant group. The
   * code treats digits[4] == 0 as a zero value, so nonzero results are normalised to a nonzero top
   * group. For example, 123.45 is stored as {0, 0, 0, 4500, 123} with exponent 1.
   */
  protected int digits[]; /* The number scaled so that it is a 20 digit
                          * integer raised to an exponent. */
  protected byte sign;
  /**
   * With exponent 1 the units sit in digits[4], and zero values are given exponent 0. roundByMode
   * reports underflow below -32767 and overflow above 32768.
   */
  protected int exponent; /* In units of 4 digits */
  /**
   * Operations that meet kind 2 or 3 mostly pass that operand straight through, and toString
   * prints both as NaN.
   */
  protected byte kind;    /* 0 ==> normal number
                          * 1 ==> +- Infinity
                          * 2 ==> Error
                          * 3 ==> NaN */

  /* Flags and a set of static methods for setting and getting flags */

  protected static int flags;
  /**
   * These are bits of flags. They are ORed in and stay set until setFlags replaces the word.
   */
  public static final int INVALID = 1;
  public static final int DIVIDE_BY_ZERO = 2;
  public static final int OVERFLOW = 4;
  public static final int UNDERFLOW = 8;
  public static final int PRECISION = 16;

  /* Rounding mode things */
  public static final int EVEN = 4;
  /**
   * These are mode codes for roundByMode, which treats 5000 in the dropped group as halfway. EVEN
   * and ODD send ties to an even or odd last group, UP sends ties away from zero and DOWN toward
   * it, and CEILING and FLOOR follow the sign. CFUGAL rounds any nonzero remainder away from zero,
   * and CFUGAL_5 has no case there, so it truncates.
   */
  public static final int UP = 3;
  public static final int ODD = 5;
  public static final int DOWN = 2;
  public static final int CEILING = 6;
  public static final int FLOOR = 7;
  public static final int CFUGAL = 1;
  public static final int CFUGAL_5 = 0;
  /**
   * The mode is static and shared by all instances. When it is CFUGAL_5, divide also stops one
   * quotient group early.
   */
  protected static int roundingMode = EVEN;

  /* Frequently used constants */
  public final static Decimal ZERO = new Decimal(); /* Zero (no sign) */
  /**
   * The textual order matters: parse copies ZERO and rounds with roundingMode, so both must be
   * initialised before ONE and TWO are parsed.
   */
  public final static Decimal ONE = new Decimal("1"); /* One (no sign) */
  public final static Decimal TWO = new Decimal("2"); /* Two (no sign) */

  /* Methods for constructing Decimals */

  public Decimal() {
    // Builds positive zero of the normal kind with exponent 0, the same form parse gives for "0".
    this.digits = new int[5];
    for (int i = 4; i >= 0; i--)
      digits[i] = 0;
    sign = 1;
    exponent = 0;
    kind = 0;
  }
  
  /**
   * Copies the groups into a new array, so the copy can change without touching d.
   */
  public Decimal(Decimal d) {
    this.digits = new int[5];
    for (int i = 4; i >= 0; i--)
      digits[i] = d.digits[i];
    sign = d.sign;
    exponent = d.exponent;
    kind = d.kind;
  }

  /**
   * Takes over the parsed instance's array instead of copying it. parse builds its result through
   * copy(ZERO) or create, so that array belongs to no other object.
   */
  public Decimal(String s) {
    Decimal d = parse(s);
    digits = d.digits;
    exponent = d.exponent;
    sign = d.sign;
    kind = d.kind;
  }
  
  /**
   * Three-way comparison returning -1, 0 or 1. It expects neither operand to be kind 2 or 3:
   * lessThan, greaterThan and equalTo filter those out, and add reaches it only with normal
   * numbers.
   */
  protected static int compare(Decimal a1, Decimal a2) {
    /* +-0 is special. Both numbers are +-0 */
    if (a1.digits[4] == 0 && a2.digits[4] == 0 &&
        a1.kind == 0 && a2.kind == 0)
      return 0;
    /* Different signs */
    if (!(a1.sign == a2.sign)) {
      // The signs differ, so the negative value is smaller. For example, -0 against 5 gives -1
      // here, because the zero test above needs both values to be zero.
      if (a1.sign == -1)
        return -1;
      else
        return 1;
    }
    /* Different kinds */
    else if (a1.kind == 1 && a2.kind == 0)
      return a1.sign;
    else if (a1.kind == 0 && a2.kind == 1)
      return -a2.sign;
    /* Both kinds are 1 and they have the same sign */
    else if (a1.kind == 1 && a2.kind == 1)
      return 0;
    /* Both numbers are nonzero: a different exponent decides. */
    else if (a1.digits[4] != 0 && a2.digits[4] != 0) {
      // Both values share a sign and are nonzero, so the larger group exponent has the larger
      // magnitude and the sign turns that into an order. If just one value is zero this test is
      // skipped and the group loop decides, since a zero has every group 0.
      if (a1.exponent < a2.exponent)
        return -a1.sign;
      else if (a1.exponent > a2.exponent)
        return  a1.sign;
    }
    // Reached with equal exponents or with one operand zero; groups are compared from the most
    // significant down.
    for (int i = 4; i >= 0; i--) {
      if (a1.digits[i] > a2.digits[i])
        return a1.sign;
      else if (a1.digits[i] < a2.digits[i])
        return -a1.sign;
    }
    return 0;
  }

  /**
   * Builds an all-zero value with the given sign and kind. parse uses it for the infinity and NaN
   * words.
   */
  public static Decimal create(byte sign, byte kind) {
    Decimal a1 = new Decimal();
    a1.sign = sign;
    a1.kind = kind;
    return a1;
  }

  /**
   * The parameter is reassigned to a copy before the sign is set, so the caller's a1 is not
   * changed.
   */
  public static Decimal withSignOf(Decimal a1, Decimal a2) {
    a1 = a1.copy(a1);
    a1.sign = a2.sign;
    return a1;
  }

  /* These methods set and get the global exception flags */
  public static void setFlags(int newFlags) {
    // Replaces the whole word, so passing 0 clears every flag.
    flags = newFlags;
  }

  public static int getFlags() {
    return flags;
  }

  /* Make the exponents equal. Return the last digit group shifted out. */
  protected int alignExponent(int exp) {
    // Only the distance sets the shift count; the direction is checked again inside the loop. add
    // calls this only on the operand with the smaller exponent, so there it shifts groups down
    // toward the larger exponent.
    int shifts = exponent - exp;
    if (shifts < 0)
      shifts = -shifts;
    if (exponent - exp == 0)
      return 0;
    else if (shifts > 6) {
      // Beyond six shifts nothing of the value can reach the 20-digit window or its rounding
      // group. The value becomes zero at the new exponent, and only PRECISION is raised.
      for (int i = 4; i >= 0; i--)
        digits[i] = 0;
      exponent = exp;
      flags |= PRECISION;
      signal(PRECISION, "align", this, this);
      return 0;
    }
    else {
      // roundDigit ends as the last group shifted out, which add uses as the rounding group, and
      // sticky records that an earlier, lower group that was dropped was nonzero. Example:
      // shifting {7, 3, ...} down twice drops 7 and then 3, returning 3 with sticky set.
      int roundDigit = 0;
      boolean sticky = false;
      for (int i = 0; i < shifts; i++) {
        if (exponent - exp < 0) {
          if (roundDigit != 0) sticky = true;
          roundDigit = digits[0];
          shiftDown();
        }
        else {
          // Moving to a smaller exponent shifts the groups up instead.
          shiftUp();
        }
      }
      // Dropped lower groups are not folded into the returned group, so the inexactness they carry
      // shows only in the flag and the signal call.
      if (sticky) {
        flags |= PRECISION;
        signal(PRECISION, "align", this, this);
      }
      return roundDigit;
    }

  }

  /**
   * This method handles exceptional cases in computing, and returns a suitable
   * default value. The name of a method in the class that took part in the
   * computation is provided as well as the arguments to the method that
   * returned the exceptional value.
   * The default value is computed here and handed to onSignal.
   */
  public Decimal signal(int ex, String method, Decimal arg1, Decimal arg2) {
    // Flags with no case here, such as PRECISION, keep arg2 itself as the default. A caller that
    // passes its computed result gets it back unchanged unless onSignal replaces it.
    Decimal result = arg2;
    switch(ex) {
      case INVALID:
        // Gives a NaN (kind 3) with arg2's sign.
        result = this.copy(ZERO);
        result.sign = arg2.sign;
        result.kind = 3;
        break;
      case DIVIDE_BY_ZERO:
        // These tests look at the receiver's own kind and digits, and a later match overwrites an
        // earlier one. A nonzero normal receiver gives an infinity signed by the product of its
        // sign and arg1's, while a zero, infinite, kind 2 or NaN receiver gives NaN.
        if (kind == 0 && digits[4] != 0) {
          result = this.copy(ZERO);
          result.sign = (byte) (sign * arg1.sign);
          result.kind = 1;
        }
        else
          result = arg2;
        if (kind == 0 && digits[4] == 0) {
          result = this.copy(ZERO);
          result.kind = 3;
        }
        if (kind == 1 || kind == 3) {
          result = this.copy(ZERO);
          result.kind = 3;
        }
        if (kind == 1 || kind == 2) {
          result = this.copy(ZERO);
          result.kind = 3;
        }
        break;
      case OVERFLOW:
        // arg2 is changed in place, with its exponent moved down by 32760, while the returned
        // default is an infinity with arg2's sign.
        arg2.exponent -= 32760;
        result = this.copy(ZERO);
        result.sign = arg2.sign;
        result.kind = 1;
        break;
      case UNDERFLOW:
        // If even arg2's exponent plus five is below -32767, the default is a signed zero.
        // Otherwise it is a copy of arg2, taken before arg2's exponent is moved up by 32760 in
        // place.
        if (arg2.exponent + 5 < -32767) {
        result = this.copy(ZERO);
        result.sign = arg2.sign;
        }
        else
        result = this.copy(arg2);
        arg2.exponent += 32760;
        break;
    }
    // onSignal receives the flag, the method name, both arguments and the default, and its return
    // is what the arithmetic method hands back.
    return onSignal(ex, method, arg1, result, arg2);
  }

  /**
   * This hook lets subclasses replace the default, and the base version accepts it. lessThan,
   * greaterThan and alignExponent ignore what signal returns, so there only its side effects
   * count.
   */
  protected Decimal onSignal(int ex, String method, Decimal arg1, 
                                              Decimal result, Decimal arg2) {
    return result;
  }
  /* The following method is used by all the arithmetic methods
   * to create new objects of the same class. This is used in
   * derived classes so that the results of arithmetic are also
   * objects of the derived classes */

  public Decimal copy(Decimal val) {
    return new Decimal(val);
  }

  /* The following method is used by the arithmetic methods
   * to create new objects of the same class from a string, so
   * that derived classes can supply their own type. */

  public Decimal valueOf(String val) {
    return new Decimal(val);
  }

  /**
   * Multiplies the group array by 10000 and lowers the exponent by one. The value is unchanged
   * only while digits[4] is 0; add and divideInt call it only in that case.
   */
  protected void shiftUp() {
    for (int i = 4; i > 0; i--)
      digits[i] = digits[i - 1];
    digits[0] = 0;
    exponent--;
  }

  /**
   * Rounds to an integer under the given mode and returns a new value; special kinds and zero come
   * back as copies. An exponent of 5 or more puts all 20 digits at or above the units, so nothing
   * is dropped.
   */
  protected Decimal roundTo(int roundingMode) {
    if (kind == 2 || kind == 3)
      return this.copy(this);
    else if (kind == 1)
      return this.copy(this);
    else if (digits[4] == 0)
      return this.copy(this);
    else if (exponent < 0) {
      flags |= PRECISION;
      // Under 1e-4 in size: CEILING takes a positive value to 1 and FLOOR a negative one to -1.
      return signal(PRECISION, "trunc", this, this.copy(roundingMode == CEILING && sign == 1 ? Decimal.ONE
          : roundingMode == FLOOR && sign == -1 ? valueOf("-1") : Decimal.ZERO));
    } else if (exponent < 5) {
      // With exponent e from 0 to 4, the 5 - e lowest groups are fractional, so they are cleared
      // and sticky records whether any was nonzero. Example: 123.45 with exponent 1 clears groups
      // 0 to 3, leaving 123 with sticky set.
      Decimal rv = this.copy(this);
      boolean sticky = false;
      for (int i = 0; i < (5 - rv.exponent); i++) {
        sticky |= rv.digits[i] != 0;
        rv.digits[i] = 0;
      }
      if (sticky) {
        // Every mode other than CEILING and FLOOR lands in the default and rounds half to even,
        // whatever that mode's own tie rule is. CEILING on a negative value and FLOOR on a
        // positive one just keep the truncation.
        switch (roundingMode) {
          case CEILING:
            if (rv.sign == 1)
              rv = rv.add(Decimal.ONE);
            break;
          case FLOOR:
            if (rv.sign == -1)
              rv = rv.add(valueOf("-1"));
            break;
          default:
            Decimal half = valueOf("0.5");
            Decimal temp = this.subtract(rv);
            temp.sign = 1;
            // A fraction above one half steps one unit away from zero. temp is then reassigned to
            // ±1, so the tie test below cannot add a second unit. Example: 3.5 is a tie with odd
            // units digit 3 and becomes 4, while 2.5 stays 2.
            if (temp.greaterThan(half)) {
              temp = Decimal.ONE.copy(Decimal.ONE);
              temp.sign = this.sign;
              rv = rv.add(temp);
            }
            /* Exactly half: round an odd last digit away */
            if (temp.equalTo(half) && rv.exponent > 0 &&
                (rv.digits[5 - rv.exponent] & 1) != 0) {
              temp = Decimal.ONE.copy(Decimal.ONE);
              temp.sign = this.sign;
              rv = rv.add(temp);
            }
            break;
        }
        // Any discarded fraction raises PRECISION, and the rounded value goes through signal so
        // onSignal can replace it.
        flags |= PRECISION;
        return signal(PRECISION, "trunc", this, rv);
      }
      return rv;
    }
    else
      return this.copy(this);
  }

  /**
   * Divides by 10000 and raises the exponent, dropping digits[0]. Callers that need the dropped
   * group read it first.
   */
  protected void shiftDown() {
    for (int i = 0; i < 4; i++)
      digits[i] = digits[i + 1];
    digits[4] = 0;
    exponent++;
  }

  /**
   * A kind 2 or 3 operand makes the pair unordered: INVALID is raised and false returned, so
   * lessThan and greaterThan can both be false. Infinities compare normally.
   */
  public boolean lessThan(Decimal a2) {
    if (this.kind == 2 || this.kind == 3 ||
        a2.kind == 2 || a2.kind == 3) {
      flags |= INVALID;
      signal(INVALID, "lessThan", a2, this.copy(ZERO));
      return false;
    }
    if (Decimal.compare(this, a2) < 0)
      return true;
    else
      return false;
  }

  /**
   * Splits a digit string into groups of three from the right, with a leading group of length % 3
   * if that is nonzero; text shorter than 4 stays one group. Example: "1234567" gives "1", "234",
   * "567".
   */
  protected String[] splitGroups(String text) {
    int size = text.length();
    int startIndex = 0;
    int nGroups;
    if (size < 4) {
      String[] s = {text};
      return s;
    }
    nGroups = size / 3;
    size %= 3;
    String[] s;
    if (size != 0) {
      nGroups++;
      s = new String[nGroups];
      s[0] = text.substring(0, size);
      startIndex = 1;
    }
    else {
      s = new String[nGroups];
    }
    for (int j = startIndex; j < nGroups; j++) {
      // size is reused as the running start index once the short leading group is taken.
      s[j] = text.substring(size, size + 3);
      size += 3;
    }
    return s;
  }

  public Decimal round() {
    return this.roundTo(EVEN);
  }

  /**
   * The argument counts groups, not decimal places. Because ONE has exponent 1, the result is
   * 10000^exp, so tenPow(2) is 100000000.
   */
  public Decimal tenPow(int exp) {
    Decimal d = this.copy(ONE);
    d.exponent = exp + 1;
    return d;
  }

  /**
   * Reads one of three special words, or an optional e or E exponent, a sign and a significand.
   * The significand is copied into buffer, padded so its groups fall on powers of 10000, and
   * rounded on the first digit after the 20-digit window.
   */
  protected Decimal parse(String n) {
    // Significand digits, preceded by four '0' characters.
    char buffer[] = new char[28];
    Decimal d;

    // Only these exact spellings are recognised; any other text goes down the numeric path.
    if (n.equals("Infinite")) {
      return create((byte) 1, (byte) 1);
    }
    else if (n.equals("-Infinite")) {
      return create((byte) -1, (byte) 1);
    }
    else if (n.equals("NaN")) {
      return create((byte) 1, (byte) 3);
    }

    d = this.copy(ZERO);
    String exponent = null;
    // Lower-case e is searched first. The exponent text keeps only '-' and the decimal digits, so
    // "1e+5" reads as exponent 5, and any '-' in it makes the exponent negative.
    int eIndex = n.indexOf("e");
    if (eIndex == -1)
      eIndex = n.indexOf("E");
    if (eIndex != -1) {
      exponent = n.substring(eIndex + 1);
      n = n.substring(0, eIndex);
      boolean neg = false;
      int exp = 0;
      for (int i = 0; i < exponent.length(); i++) {
        if (exponent.charAt(i) == '-')
          neg = true;
        else if (exponent.charAt(i) >= '0' && exponent.charAt(i) <= '9')
          exp = (exp * 10 + exponent.charAt(i) - '0');
      }
      exp = neg?-exp:exp;
      exponent = String.valueOf(exp);
    }

    // The exponent part is already cut off, so only the significand is checked, and a '-' anywhere
    // in it makes the value negative.
    if (n.indexOf("-") != -1) {
      d.sign = -1;
    }
    boolean afterPoint = false;
    int i = 0;
    int ten;
    // Skips everything before the first digit from 1 to 9, such as the sign, leading zeros and the
    // point. Each zero after the point lowers ten, so for "0.005" ten ends at -2.
    for (ten = 0; n.charAt(i) < '1' || n.charAt(i) > '9';) {
      if (afterPoint && n.charAt(i) == '0')
        ten--;
      if (n.charAt(i) == '.')
        afterPoint = true;
      if (++i == n.length())
        break;
    }

    // j counts the significant digits copied, and bufIdx is the next free slot after the four '0'
    // pads.
    int j = 0;
    int bufIdx = 4;

    buffer[0] = '0';
    buffer[1] = '0';
    buffer[2] = '0';
    buffer[3] = '0';
    // At most 21 significant digits are copied: 20 for the groups and one for rounding. Later
    // digits are dropped without being weighed, but those before a point still count in ten.
    for (; i != n.length(); i++) {
      // The window is full at 21 digits. After that a digit before the point only raises ten, and
      // meeting the point or being past it ends the scan.
      if (bufIdx == 25) {
        if (afterPoint || n.charAt(i) == '.')
          break;
        if (n.charAt(i) >= '0' && n.charAt(i) <= '9')
          ten++;
        continue;
      }
      if (n.charAt(i) == '.') {
        // ten becomes the number of significant digits before the point, 2 for "12.5". A point
        // that comes before every significant digit was already consumed by the skipping loop.
        ten = j;
        afterPoint = true;
      }
      else if (n.charAt(i) >= '0' && n.charAt(i) <= '9') {
        buffer[bufIdx++] = n.charAt(i);
        j++;
      }
    }
    // Trailing zeros after the point are taken off the count j. bufIdx is read again only when
    // there is no point, so its change here does not matter.
    if (afterPoint && bufIdx != 4) {
      while (--bufIdx != 4 && buffer[bufIdx] == '0'){
        j--;
      }
    }
    // A point with no nonzero digit means zero, so the scale built from the leading zeros is
    // dropped.
    if (afterPoint && j == 0)
      ten = 0;
    // With no point, every copied digit lies before the units position, as do those dropped.
    if (!afterPoint)
      ten += bufIdx - 4;
    // Index of the last nonzero copied digit, which skips zeros before the point too, since ten
    // alone carries their scale. For "100" it is 4, and with no digits it is 3.
    int lastSigDig = j - 1 + 4;
    for (;lastSigDig > 4 && buffer[lastSigDig] == '0'; lastSigDig--)
      ;


    // ten + adjust + the written exponent must be a multiple of 4 so that the groups fall on 10000
    // boundaries; adjust is how many leading '0' characters to take in. The 400 keeps the left
    // side of % non-negative, since ten % 4 is below 4. For "123.45", ten is 3 and adjust is 1,
    // so the groups read "0123", "4500", ...
    int adjust = (400 - ten % 4 - (exponent==null?0:Integer.parseInt(exponent)) % 4) % 4;

    // Reading starts adjust characters into the four pads, so the first significant digit lands at
    // its place inside digits[4]. Example: "1e5" has ten 1 and adjust 2, giving groups "0010", ...
    // and exponent (3 + 5) / 4 = 2, which is 100000.
    int roundStart = 4 - adjust;

    ten = ten + adjust;

    // Writes '0' after the last nonzero digit until at least 21 characters from roundStart are
    // set, covering the five groups and the rounding digit.
    for (; lastSigDig - roundStart < 20;) {
      for (int k = 0; k < 4; k++) {
        lastSigDig++;
        buffer[lastSigDig] = '0';
      }
    }

  // Reads five groups of four characters, top group first.
  for (i = 4; i >= 0; i--) {
    d.digits[i] = (buffer[roundStart] - '0') * 1000 +
                    (buffer[roundStart + 1] - '0') * 100 +
                    (buffer[roundStart + 2] - '0') * 10 +
                    (buffer[roundStart + 3] - '0');
    roundStart += 4;
    }
  // The choice of adjust makes this sum a multiple of 4, so the division is exact.
  d.exponent = (ten + (exponent==null?0:Integer.parseInt(exponent))) / 4;
  if (roundStart < buffer.length)
    d.roundByMode((buffer[roundStart] - '0') * 1000);
  return d;
  }

  /**
   * Follows the same unordered rule as lessThan.
   */
  public boolean greaterThan(Decimal a2) {
    if (this.kind == 2 || this.kind == 3 ||
         a2.kind == 2 || a2.kind == 3) {
      flags |= INVALID;
      signal(INVALID, "greaterThan", a2, this.copy(ZERO));
      return false;
    }
    if (Decimal.compare(this, a2) > 0)
      return true;
    else
      return false;
  }

  /**
   * Replaces the groups by their complement modulo 10^20 and returns the complement of one, which
   * counts as a further group below digits[0]. If one is 0, the +1 of the ten's complement carries
   * into digits[0]; otherwise the borrow is taken up by the returned 10000 - one. Example:
   * {0,0,0,0,1} with one = 0 becomes {0,0,0,0,9999}.
   */
  protected int subtractDigits(int one) {
    int temp = 10000 - one;
    for (int i = 0; i < 5; i++)
      digits[i] = 9999 - digits[i];
    // carry is 1 only when one is 0, which makes 10000 - one overflow a group.
    int carry = temp / 10000;
    temp -= carry * 10000;
    for (int i = 0; i < 5; i++) {
      int t = digits[i];
      t += carry;
      carry = t / 10000;
      digits[i] = t - carry * 10000;
    }
    return temp;
  }

  public Decimal floor() {
    return roundTo(Decimal.FLOOR);
  }

  /**
   * Returns false without raising INVALID when either side is kind 2 or 3. +0 and -0 compare
   * equal.
   */
  public boolean equalTo(Decimal other) {
    if (kind == 2 || kind == 3 ||
        other.kind == 2 || other.kind == 3) {
      return false;
    }
    if (Decimal.compare(this, other) == 0)
      return true;
    else
      return false;
  }

  /**
   * Rounds this in place, treating leftoverValue as the group below digits[0] (0 to 9999, half at
   * 5000). It returns a code for the condition that applies, in this order: UNDERFLOW, OVERFLOW,
   * PRECISION when anything was dropped, else 0. The same bit is ORed into flags, and the
   * arithmetic methods pass a nonzero code on to signal.
   */
  protected int roundByMode(int leftoverValue) {
    boolean addOne = false;
    switch (roundingMode) {
      case CFUGAL:
        if (leftoverValue != 0)
          addOne = true;
        break;
      case EVEN:
        // A tie rounds up only when the lowest kept group is odd, which leaves its last digit
        // even. Example: a low group of 0007 with leftover 5000 becomes 0008.
        addOne = leftoverValue > 5000 ||
                 (leftoverValue == 5000 && (digits[0] & 1) == 1);
        break;
      case ODD:
       addOne = leftoverValue > 5000 ||
                 (leftoverValue == 5000 && (digits[0] & 1) == 0);
        break;
      case UP:
        if (leftoverValue >= 5000)
          addOne = true;
        break;
      case DOWN:
        if (leftoverValue > 5000)
          addOne = true;
        break;
      case CEILING:
        if (sign == 1 && leftoverValue != 0)
          addOne = true;
        break;
      case FLOOR:
        if (sign == -1 && leftoverValue != 0)
          addOne = true;
    }
    // Adding one can carry through every group. If all 20 digits were 9, the final carry becomes a
    // new top group of 1 after a shift down.
    if (addOne) {
      int carry = 1;
      for (int i = 0; i < 5; i++) {
        int d = digits[i];
        d += carry;
        carry = d / 10000;
        digits[i] = d - 10000 * carry;
      }
      if (carry != 0) {
        shiftDown();
        digits[4] = carry;
      }
    }

    /* Check for overflow and underflow */

    if (exponent < -32767) {
      // The range checks run after rounding because a carry can raise the exponent. A value that
      // is both out of range and inexact reports only the range condition.
      flags |= UNDERFLOW;
      return UNDERFLOW;
    }
    else if (exponent > 32768) {
      flags |= OVERFLOW;
      return OVERFLOW;
    }
    else if (leftoverValue != 0) {
      flags |= PRECISION;
      return PRECISION;
    }
    return 0;
  }

  public Decimal ceil() {
    return roundTo(Decimal.CEILING);
  }

  /**
   * Also false for kind 2 or 3. Otherwise it uses greaterThan and lessThan, so +0 and -0 are not
   * unequal.
   */
  public boolean notEqualTo(Decimal other) {
    if (kind == 2 || kind == 3 ||
        other.kind == 2 || other.kind == 3) {
      return false;
    }
    if (this.greaterThan(other) || this.lessThan(other))
      return true;
    else
      return false;
  }

  /**
   * Rounds half to even and clamps to the int range. Otherwise it joins the integer groups,
   * digits[4] down to digits[5 - exponent], in base 10000. Example: 123456 has exponent 2 and
   * groups 12 and 3456, giving 12 * 10000 + 3456.
   */
  public int intValue() {
    Decimal d = this.round();
    if (d.greaterThan(valueOf("2147483647")))
      return Integer.MAX_VALUE;
    if (d.lessThan(valueOf("-2147483648")))
      return Integer.MIN_VALUE;
    int result = 0;
    for (int i = 4; i >= 5 - d.exponent; i--) {
      result = result * 10000 + d.digits[i];
    }
    if (d.sign == -1)
      result = -result;

    return result;
  }

  /* Multiply by an integer between 0 and 9999. */

  public Decimal multiplyInt(int factor) {
    // Kind 2 or 3 returns this itself, an infinity times a nonzero factor is a copy, and an
    // infinity times 0 is NaN through signal. The range check on factor comes only after these.
    Decimal res = this.copy(this);
    if (kind != 0 && (kind == 3 || kind == 2))
      return this;
    else if (kind != 0 && (kind == 1 && factor != 0))
      return this.copy(this);
    else if (kind != 0 && (kind == 1 && factor == 0)) {
      flags |= INVALID;
      Decimal error = this.copy(Decimal.ZERO);
      error.kind = 3;
      error = signal(INVALID, "multiply", this.copy(Decimal.ZERO), error);
      return error;
     }
     if (factor < 0 || factor >= 10000) {
      flags |= INVALID;
      Decimal error = this.copy(Decimal.ZERO);
      error.kind = 3;
      error = signal(INVALID, "multiply", error, error);
      return error;
     }
     int carry = 0, t, leftover = 0;
     // Multiplies group by group with a carry. Each t is at most 9999 * 9999 plus a carry below
     // 10000, which fits an int.
     for (int i = 0; i < 5; i++) {
      t = digits[i] * factor + carry;
      carry = t / 10000;
      res.digits[i] = t - carry * 10000;
     }
     // A carry out of the top makes the product longer than the window. The low group is kept as
     // leftover for rounding and the rest is shifted down. Example: {0,0,0,0,5000} times 2 gives
     // carry 1 and {0,0,0,0,1}, one exponent higher.
     if (carry != 0) {
      leftover = res.digits[0];
      res.shiftDown();
      res.digits[4] = carry;
     }
     // A factor of 0 leaves no top group, so the exponent is reset to the zero form.
     if (res.digits[4] == 0) res.exponent = 0;
     int errorCode = res.roundByMode(leftover);
     if (errorCode != 0) return this.signal(errorCode, "multiply", res, res);
     return res;
  }

  /**
   * Computes this - round(this / other) × other with the quotient rounded half to even, so the result
   * can have either sign: 7 rem 4 is 7 - 2 × 4 = -1. A zero result takes the sign of this.
   */
  public Decimal remainder(Decimal other) {
    this.divide(other);
    // round uses roundTo(EVEN), so the quotient is rounded half to even whatever roundingMode
    // holds.
    Decimal res = this.subtract(this.divide(other).round().multiply(other));
    if (res.digits[4] == 0)
      res.sign = sign;
    return res;
  }

  /**
   * Gives the power of 10000 for the units place of the top group: 0 for values from 1 to just
   * below 10000.
   */
  public int getExponent() {
    return exponent - 1;
  }

  /* Divide by an integer between 1 and 9999. */
  public Decimal divideInt(int divisor) {
    // Kind 2 or 3 returns this and an infinity returns a copy, before the divisor is checked.
    if (kind != 0 && (kind == 3 || kind == 2))
      return this;
    else if (kind != 0 && kind == 1)
      return this.copy(this);
    // A zero divisor builds an infinity with this value's sign and passes ZERO as arg1. For a zero
    // dividend, signal turns it into NaN.
    if (divisor == 0) {
      flags |= DIVIDE_BY_ZERO;
      Decimal res = this.copy(ZERO);
      res.sign = sign;
      res.kind = 1;
      res = this.signal(DIVIDE_BY_ZERO, "divide", ZERO, res);
      return res;
    }
    if (divisor < 0 || divisor >= 10000) {
      flags |= INVALID;
      Decimal res = this.copy(ZERO);
      res.kind = 3;
      res = this.signal(INVALID, "divide", res, res);
      return res;
    }
    Decimal res = this.copy(this);
    int remainder = 0;
    int temp;
    // Long division from the top group. remainder stays below divisor, so remainder * 10000 plus a
    // group stays below 10^8.
    for (int i = 4; i >= 0; i--) {
      temp = remainder * 10000 + res.digits[i];
      int q = temp / divisor;
      remainder = temp - q * divisor;
      res.digits[i] = q;
    }
    // A zero top group means the quotient must be normalised up, and one more quotient group from
    // the remainder fills digits[0]. Example: 1 / 3 gives 0 then 3333 in every lower group, so
    // after the shift all five groups are 3333 with exponent 0.
    if (res.digits[4] == 0) {
      res.shiftUp();
      temp = remainder * 10000;
      int q = temp / divisor;
      remainder = temp - q * divisor;
      res.digits[0] = q;
    }
    // The next quotient group serves as the rounding group. For 1 / 3 it is 3333, below half, so
    // nothing is added.
    temp  = remainder * 10000;
    int r = temp / divisor;
    int errorCode = res.roundByMode(r); 
    if (errorCode != 0) return this.signal(errorCode, "divide", res, res);
    return res;
  }

  public Decimal add(Decimal other) {
    // Special kinds are settled first. Kind 2 or 3 operands are returned as they are, an infinity
    // beats a finite value, equal infinities give the second, and opposite infinities give NaN
    // with INVALID.
    if (!(kind == 0 && other.kind == 0)) {
      if(kind == 3 || kind == 2)
        return this;
      if (other.kind == 3 || other.kind == 2)
        return other;
      else if (kind == 1 && other.kind == 0)
        return this;
      else if (other.kind == 1 && kind == 0)
        return other;
      else if (other.kind == 1 && kind == 1 &&
          sign == other.sign)
        return other;
      else if (other.kind == 1 && kind == 1 &&
          sign != other.sign) {
        flags |= INVALID;
        Decimal errorValue = this.copy(ZERO);
        errorValue.kind = 3;
        errorValue = signal(INVALID, "add", other, errorValue);
        return errorValue;
      }
    }
    /* Digit groups shifted out of each operand while aligning */
    int roundDigit1 = 0;
    int roundDigit2 = 0;
    // Works on unsigned copies. The result takes the sign of the larger magnitude, or the second
    // operand's sign when the magnitudes are equal.
    Decimal a1 = this.copy(this);
    Decimal a2 = this.copy(other);
    Decimal result = this.copy(ZERO);
    byte a1sign = a1.sign;
    byte a2sign = a2.sign;
    a1.sign = 1;
    a2.sign = 1;
    byte res;
    if (Decimal.compare(a1, a2) > 0)
      res = a1sign;
    else
      res = a2sign;
    /* Normalize zeros */
    if (a2.digits[4] == 0)
      a2.exponent = a1.exponent;
    if (a1.digits[4] == 0)
      a1.exponent = a2.exponent;
    // Only the operand with the smaller exponent is shifted down. A zero operand was given the
    // other's exponent above, so it never forces a shift of the nonzero one.
    if (a1.exponent < a2.exponent) 
      roundDigit1 = a1.alignExponent(a2.exponent);
    else
      roundDigit2 = a2.alignExponent(a1.exponent);
    /* Different signs: complement the smaller magnitude */
    if (a1sign != a2sign) {
      // The smaller magnitude becomes its complement, so the plain sum below yields the
      // difference. The carry out of that sum is the expected wraparound and is discarded by the
      // same-sign test further down.
      if (a1sign == res)
        roundDigit2 = a2.subtractDigits(roundDigit2);
      else
        roundDigit1 = a1.subtractDigits(roundDigit1);
    }
    int carry  = 0;
    for (int i = 0; i < 5; i++) {
      int digitSum = a1.digits[i] + a2.digits[i];
      digitSum += carry;
      carry = digitSum / 10000;
      result.digits[i] = digitSum - carry * 10000;
    }
    result.exponent = a1.exponent;
    result.sign = res;
    // Same-sign sums can reach 21 digits, for example when top groups 6000 and 5000 carry 1. The
    // low group is then shifted out and used to round.
    if (carry != 0 && a1sign == a2sign) {
      int lowDigit = result.digits[0];
      result.shiftDown();
      result.digits[4] = carry;
      int errorCode = result.roundByMode(lowDigit);
      if (errorCode != 0)
        result = this.signal(errorCode, "add", other , result);
      // The alignment leftover lay below the dropped group, which has now been rounded.
      roundDigit1 = roundDigit2 = 0;
    }
    // After a subtraction the top groups may be 0; 1.0001 - 1 leaves {0,0,0,1,0}. The result is
    // shifted up until the top group is nonzero, and the first shift brings the alignment leftover
    // in as digits[0].
    for (int i = 0; i < 5; i++) {
      if (result.digits[4] == 0) {
        result.shiftUp();
        if (i == 0) {
          result.digits[0] = roundDigit1 + roundDigit2;
          roundDigit1 = 0;
          roundDigit2 = 0;
        }
      }
    }
    // A zero result takes the zero form, and exact cancellation of opposite signs gives +0.
    if (result.digits[4] == 0) {
      result.exponent = 0;
      if (a1sign != a2sign)
        result.sign = 1;
    }
    // Rounds on whatever leftover is still below the window. It is 0 once the first shift has
    // taken it in or a carry rounding has used it.
    int errorCode = result.roundByMode(roundDigit1 + roundDigit2);
    if (errorCode != 0) result = this.signal(errorCode, "add", other, result);
    return result;
  }

  public Decimal negate() {
    // The sign is flipped for every kind, so negating Infinity gives -Infinity.
    Decimal res = this.copy(this);
    res.sign = (byte) -res.sign;
    return res;
  }

  public Decimal subtract(Decimal other) {
    // Adds the negated copy, so subtraction shares add's rounding and special-kind rules.
    return this.add(other.negate());
  }

  public Decimal sqrt() {
    // Zero of either sign, +Infinity and NaN return copies, and kind 2 signals INVALID. Every
    // other negative value, -Infinity included, reaches the sign test and becomes NaN with
    // INVALID.
    if (kind == 0 && digits[4] == 0)
      return this.copy(this);
    else if (kind == 0) ;
    else if (kind == 1 && sign == 1)
      return this.copy(this);
    else if (kind == 3)
      return this.copy(this);
    else if (kind == 2) {
      flags |= INVALID;
      Decimal ret = this.copy(this);
      ret = signal(INVALID, "sqrt", null, ret);
      return ret;
    }
    if (sign == -1){
      flags |= INVALID;
      Decimal ret = this.copy(this);
      ret.kind = 3;
      return signal(INVALID, "sqrt", null, ret);
    }
    Decimal result = this.copy(this);
    // For the starting guess the group exponent is halved with integer division, which leaves -1,
    // 0 and 1 as they are. A rough top group is then chosen from digits[4] / 2000, which can only
    // be 0 to 4.
    if (result.exponent < -1 || result.exponent > 1)
      result.exponent = exponent / 2;
    int topdigit = result.digits[4] / 2000;
    switch (topdigit) {
      case 0:
        result.digits[4] = (result.digits[4] / 2) + 1;
        break;
      case 1:
        break;
      case 2:
        result.digits[4] = 1500;
        break;
      case 3:
        result.digits[4] = 2200;
        break;
      case 4:
        result.digits[4] = 3000;
        break;
    }
    this.copy(result);
    /* Newton iteration; stops when the value repeats or the step vanishes */
    Decimal xin = Decimal.ZERO;
    // Each Newton step for the square root of this sets xi1 = (this / result - result) / 2 and
    // next = result + xi1. The loop ends when the step is zero, when next returns to the guess
    // before result (a swing between two roundings), or when result equals the previous guess. xin
    // starts at zero, so the first test passes.
    while (result.notEqualTo(xin)) {
      Decimal xi1 = this.copy(result);
      xi1.sign = -1;
      xi1 = xi1.add(this.divide(result));
      xi1 = xi1.divideInt(2);
      Decimal next = result.add(xi1);
      if (next.equalTo(xin) || xi1.digits[4] == 0) {
        result = next;
        break;
      }
      xin = result;
      result = next;
    }
    return result;
  }

  /* Multiply 2 decimal numbers together */
  public Decimal multiply(Decimal other) {
    Decimal result = this.copy(Decimal.ZERO);
    int works[] = new int[10];
    // Special kinds: kind 2 or 3 operands pass through unchanged. An infinity times a nonzero
    // finite value or another infinity gives an infinity signed by the product of the signs, and
    // an infinity times zero gives NaN with INVALID.
    if (!(kind == 0 && other.kind == 0)) {
      if (kind == 3 || kind == 2)
        return this;
      else if (other.kind == 3 || other.kind == 2)
        return other;
      else if (kind == 1 && other.kind == 0 && other.digits[4] != 0) {
        Decimal result2 = this.copy(this);
        result2.sign = (byte) (this.sign * other.sign);
        return result2;
      }
      else if (other.kind == 1 && kind == 0 && digits[4] != 0) {
        Decimal result2 = this.copy(other);
        result2.sign = (byte) (this.sign * other.sign);
        return result2;
      }
      else if (other.kind == 1 && kind == 1) {
        Decimal result2 = this.copy(this);
        result2.sign = (byte) (this.sign * other.sign);
        return result2;
        }
      else if ((other.kind == 1 && kind == 0 && this.digits[4] == 0) ||
            (kind == 1 && other.kind == 0 && other.digits[4] == 0)) {
        flags |= INVALID;
        Decimal error = this.copy(ZERO);
        error.kind = 3;
        error = signal(INVALID, "multiply", other, error);
        return error;
      }
    }
    for (int i = 0; i < 10; i++)
      works[i] = 0;
    // Schoolbook product of the two five-group significands into ten groups, with works[0] lowest.
    // Each t stays below 10^8.
    for (int i = 0; i < 5; i++) {
      int carry = 0;
      for (int j = 0; j < 5; j++) {
        int t = digits[i] * other.digits[j];
        int k = i + j;
        t += works[k] + carry;
        carry = t / 10000;
        works[k] = t - carry * 10000;
      }
      works[i + 5] = carry;
    }
    int digit;
    // digit is the index of the highest nonzero product group: 8 or 9 for normalised nonzero
    // inputs, and 9 for a zero product.
    for (digit = 9; digit >= 0; digit--) {
      if (works[digit] != 0)
        break;
    }
    if (digit < 0)
      digit = 9;
    for (int i = 0; i < 5; i++)
      result.digits[5 - i - 1] = works[digit - i];
    // The exponent follows from where the top group lands. Example: 1 × 1, each with exponent 1,
    // puts the product in works[8], giving 1 + 1 + 8 - 10 + 1 = 1.
    result.exponent = exponent + other.exponent + digit - 10 + 1;
    result.sign = (byte) ((sign != other.sign)?-1:1);
    if (result.digits[4] == 0)
      result.exponent = 0;
    int rval = 0;
    // Only the group just below the kept five rounds the result; lower product groups play no
    // part.
    if (digit > 4)
      rval = result.roundByMode(works[digit - 5]);
    else
      rval = result.roundByMode(0);
    if (rval != 0)
      result = this.signal(rval, "multiply", other, result);
    return result;
  }

  /* Here's where the computation meat of the class is */
  public Decimal divide(Decimal other) {
    Decimal result = this.copy(Decimal.ZERO);

    /* Handle the kinds/zeroes etc. */
    if (!(kind == 0 && other.kind == 0)) {
      // Special kinds first: kind 2 or 3 operands pass through, and an infinity over a finite
      // value keeps the infinity. A finite value over an infinity gives a signed zero, and an
      // infinity over an infinity gives NaN with INVALID.
      if (kind == 3 || kind == 2)
        return this;
      else if (other.kind == 3 || other.kind == 2)
        return other;
      else if (kind == 1 && other.kind == 0) {
        Decimal x = this.copy(this);
        x.sign = (byte) ((sign * other.sign));
        return x;
      }
      else if (other.kind == 1 && kind == 0) {
        Decimal x = this.copy(Decimal.ZERO);
        x.sign = (byte) ((sign * other.sign));
        return x;
      }
      else if (other.kind == 1  && kind == 1) {
        flags |= INVALID;
        Decimal error = this.copy(ZERO);
        error.kind = 3;
        error = signal(INVALID, "divide", other, error);
        return error;
      }
    }
    // A zero divisor goes to signal, whose DIVIDE_BY_ZERO case gives NaN when this is also zero.
    if (other.digits[4] == 0) {
      flags |= DIVIDE_BY_ZERO;
      Decimal error = this.copy(ZERO);
      error.sign = (byte) (sign * other.sign);
      error.kind = 1;
      error = signal(DIVIDE_BY_ZERO, "divide", other, error);
      return error;
    }
    /* real division computation */
    int r[] = new int[6];
    // r is the running remainder with one extra top group, and d receives up to seven quotient
    // groups, with d[6] highest. w holds other × qhat and then the trial remainder.
    int d[] = new int[7];
    int w[] = new int[6];
    r[5] = 0;
    d[5] = 0;
    d[6] = 0;
    w[5] = 0;

    for (int i = 0; i < 5; i++) {
      r[i] = digits[i];
      d[i] = 0;
      w[i] = 0;
    }

    int trials = 0;
    int qhat = 0;
    // Each j yields one quotient group. qhat is searched between nextTry, a low estimate from
    // dividing by the divisor's top group plus one, and maximum, a high estimate from the top
    // group alone, taking the midpoint each time.
    for (int j = 6; j >= 0; j--) {
      int u0 = 10000 * r[5] + r[4];
      int nextTry = u0 / (other.digits[4] + 1);
      int maximum = (u0 + 1) / other.digits[4];
      boolean found = false;
      while (!found) {
        qhat = (nextTry + maximum) / 2;
        int carry = 0, t;
        for (int i = 0; i < 6; i++) {
          int krap = (i < 5)?other.digits[i]:0;
          t = krap * qhat;
          t += carry;
          carry = t / 10000;
          w[i] = t - carry * 10000;
        }
        // w becomes r - other × qhat. A final limit of 0 is a borrow, which means qhat was too large.
        int limit = 1;
        for (int i = 0; i < 6; i++) {
          t = (9999 - w[i]) + r[i] + limit;
          limit = t / 10000;
          w[i] = t - limit * 10000;
        }
        // A borrow means qhat was too large, so the upper bound drops below it.
        if (limit == 0) {
          maximum = qhat - 1;
        }
        else {
          // With no borrow, this estimates how many more divisors fit in the remainder. Below 2
          // the exact comparison decides, and otherwise qhat's lower bound jumps ahead by that
          // estimate.
          int q = (w[5] * 10000 + w[4]) / (other.digits[4] + 1);
          if (q < 2) {
            int compare = 0;
            // compare ends as 1 only when the remainder w is below other, which means qhat is the
            // exact quotient group.
            for (int i = 4; i >= 0; i--) {
              if (other.digits[i] > w[i])
                compare = 1;
              if (other.digits[i] < w[i])
                break;
            }
            // A nonzero sixth group means the remainder exceeds any five-group divisor.
            if (w[5] != 0)
              compare = 0;
            if (compare == 0)
              nextTry = qhat + 1;
            else
              found = true;
          }
          else
            nextTry = q + qhat;
        }
      }
      d[j] = qhat;
      // trials counts quotient groups from the first nonzero one. Six significant groups are taken
      // (five plus a rounding group), or five under CFUGAL_5.
      if (qhat != 0 || trials != 0)
        trials++;
      if (roundingMode == 0 && trials == 5)
        break;
      if (trials > 5)
        break;
      // Shifts the remainder up one group so the next pass yields the next lower quotient group.
      if (j != 0) {
        for (int k = 0; k < 5; k++)
          r[k + 1] = w[k];
        r[0] = 0;
      }
    }
    // i is the highest nonzero quotient group, and an all-zero quotient uses 5.
    int i = 6;
    for (; i >= 0; i--) {
      if (d[i] != 0) {
        break;
      }
    }
    if (i < 0) {
      i = 5;
    }
    for (int k = 0; k < 5; k++)
      result.digits[5 - k - 1] = d[i - k];
    int n = i;
    // Example: 1 / 1 gives d[6] = 1, so i = 6 and the exponent is 1 - 1 + 6 - 4 - 1 = 1.
    result.exponent = exponent - other.exponent + n - 4 - 1;
    result.sign = (byte) ((sign != other.sign)?-1:1);
    if (result.digits[4] == 0)
      result.exponent = 0;
    int rval = 0;
    // d[i - 5], the group below the kept five, rounds the result.
    if (n > 4) {
      rval = result.roundByMode(d[i - 5]);
    }
    else
      rval =  result.roundByMode(0);
    if (rval != 0)
      result = this.signal(rval, "divide", other, result);
    return result;
  }

  /**
   * Puts a comma between groups of three integer digits of the plain form. Exponent form, strings
   * shorter than four characters and any point at index below 4 are returned unchanged. Example:
   * 1234567.5 becomes 1,234,567.5.
   */
  public String toGroupedString() {
    String result = this.toString();
    int dotIndex = result.indexOf('.');
    if (needsExponent() || result.length() < 4 ||
        (dotIndex != -1 && dotIndex < 4)) {
      return result;
    }
    boolean negative = this.lessThan(ZERO);
    String[] groupLeft =
      this.splitGroups(result.substring(negative ? 1 : 0, dotIndex != -1 ? dotIndex : result.length()));
    StringBuffer resultBuffer =
      new StringBuffer(negative ? "-" : "");
    for (int i = 0; i < groupLeft.length; i++) {
      resultBuffer.append(groupLeft[i]);
      resultBuffer.append(',');
    }
    // Removes the comma appended after the last group.
    resultBuffer.deleteCharAt(resultBuffer.length() - 1);
    if (dotIndex != -1) {
      resultBuffer.append(result.substring(dotIndex, result.length()));
    }
    return resultBuffer.toString();
  }

  /**
   * Writes a leading digit, a point and further digits, then e and the decimal exponent. The e
   * sits at index 9 or earlier, counting any '-', so long significands are cut, not rounded. The
   * exponent is 4 × exponent - i - 1 for i leading '0' characters among the 20. Example: one group
   * of 1 with exponent 7 gives i = 3 and 28 - 3 - 1 = 24, printed 1e24.
   */
  public String toExponentString(Decimal d) {
    char[] temp = new char[20];
    char[] result = new char[40];
    int j = 0;
    for (int i = 4; i >= 0; i--) {
      temp[j++] = (char) (d.digits[i] / 1000 + '0');
      temp[j++] = (char) ((d.digits[i] / 100) % 10 + '0');
      temp[j++] = (char) ((d.digits[i] / 10) % 10 + '0');
      temp[j++] = (char) (d.digits[i] % 10 + '0');
    }
    int i = 0;
    for (i = 0; i < temp.length; i++) {
      if (temp[i] != '0')
        break;
    }
    j = 0;
    if (d.sign == -1)
      result[j++] = '-';
    if (i == temp.length) {
      result[j++] = '0';
      result[j++] = '.';
      result[j++] = '0';
      result[j++] = 'e';
      result[j++] = '0';
      return new String(result, 0, 5);
    }
    result[j++] = temp[i];
    /* End of the significant digits; the exponent goes there, at most at 9 */
    int end = j;
    result[j++] = '.';
    for (int k = i + 1; k < temp.length; k++) {
      // end moves past each nonzero digit, so trailing zeros, and a point with nothing after it,
      // are overwritten by the e.
      if (temp[k] != '0')
        end = j + 1;
      result[j++] = temp[k];
    }
    int exp = 0;
    j = (end <= 9)?end:9;
    result[j] = 'e';
    j++;
    exp = d.exponent * 4 - i - 1;
    exp = (exp < 0)?-exp:exp;
    // j2 becomes the largest power of ten not above the absolute exponent, which sets how many
    // exponent digits are written.
    int j2 = 1000000000;
    while (j2 > exp)
      j2 /= 10;
    i = d.exponent * 4 - i - 1;
    if (i < 0) {
      result[j++] = '-';
    }
    while (j2 > 0) {
      result[j++] = (char) (exp / j2 + '0');
      exp = exp % j2;
      j2 /= 10;
    }
    return new String(result, 0, j);
  }

  public boolean needsExponent() {
    // True outside group exponents -1 to 5, which for normalised values means 10^20 and up or
    // below 10^-8.
    if (exponent > 5 || exponent < -1)
      return true;
    return false;
  }

  public Decimal abs() {
    // Changes this value's own sign and returns the same object, unlike negate, which works on a
    // copy.
    this.sign = 1;
    return this;
  }

  public Decimal closestSquareRoot(Decimal d) {
    // Returns d's ceiling or floor, with d's sign, when d's magnitude lies within 10^-15 of it,
    // comparing with all three taken positive; otherwise it returns d. Example: 2.9999999999999999
    // is 10^-16 below 3 and comes back as 3.
    Decimal d1 = d.copy(d);
    Decimal d2 = d.copy(d).ceil();
    Decimal d3 = d.copy(d).floor();
    Decimal tolerance = d.valueOf("0.000000000000001");
    d1.sign = 1;
    d2.sign = 1;
    d3.sign = 1;
    if (d2.subtract(d1).abs().lessThan(tolerance)) {
      d2.sign = d.sign;
      return d2;
    }
    else if (d1.subtract(d3).abs().lessThan(tolerance)) {
      d3.sign = d.sign;
      return d3;
    }
    return d;
  }

  public String toPlainString(Decimal d) {
    // Printing keeps the flags: the ceil, floor and subtract below would raise PRECISION.
    int saved = flags;
    d = closestSquareRoot(d);
    flags = saved;
    char[] result = new char[40];
    int exp = d.exponent;
    int decimalPlaced = 0;
    int j = 0;
    result[j++] = ' ';
    if (exp <= 0) {
      result[j++] = '0';
      result[j++] = '.';
      decimalPlaced = 1;
    }
    while (exp < 0) {
      result[j++] = '0';
      result[j++] = '0';
      result[j++] = '0';
      result[j++] = '0';
      exp++;
    }
    for (int i = 4; i >= 0; i--) {
      result[j++] = (char) (d.digits[i] / 1000 + '0');
      result[j++] = (char) ((d.digits[i] / 100) % 10 + '0');
      result[j++] = (char) ((d.digits[i] / 10) % 10 + '0');
      result[j++] = (char) (d.digits[i] % 10 + '0');
      if (--exp == 0  ) {
        result[j++] = '.';
        decimalPlaced = 1;
      }
    }
    while (exp > 0) {
      result[j++] = '0';
      result[j++] = '0';
      result[j++] = '0';
      result[j++] = '0';
      exp--;
    }
    if (decimalPlaced == 0)
      result[j++] = '.';
    // Skips leading zeros but keeps one before the point, drops trailing zeros, and removes a
    // point left at the end. Example: 123.45 is written " 0123.4500000000000000" and trimmed to
    // "123.45".
    int i = 1;
    while (result[i] == '0')
      i++;
    if (result[i] == '.')
      i--;
    while (result[j - 1] == '0')
      j--;
    // i is at least 1 here, so the '-' fits in the slot before the first kept character.
    if (d.sign < 0)
      result[--i] = '-';
 
    int k = j - i;
    if (result[i + k - 1] == '.')
      k--;
    return new String(result, i, k);
  }

  public int getKind() {
    return kind;
  }

  @Override
  public String toString() {

    if (kind != 0) {
      // sign * kind picks the text: ±1 are the infinities, and kinds 2 and 3 print NaN with either
      // sign.
      switch (sign * kind) {
        case 1:
          return "Infinity";
        case -1:
          return "-Infinity";
        case 3:
          return "NaN";
        case -3:
          return "NaN";
        case -2:
          return "NaN";
        case 2:
          return "NaN";
      }
    }
    // Uses the same bounds as needsExponent.
    if (exponent > 5 || exponent < -1) {
      return toExponentString(this);
    }
    else
      return toPlainString(this);
  }
}
