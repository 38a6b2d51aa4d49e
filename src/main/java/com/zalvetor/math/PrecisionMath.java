package com.zalvetor.math;

public class PrecisionMath {
  public static final Decimal SQRT2 = new Decimal("1.414213562373095");
  public static final Decimal [] SQRT2_PARTS = parseSplit("1.414213562373095");
  public static final Decimal SQRT_HALF = new Decimal("0.7071067811865475488");
  public static final Decimal SQRT3 = new Decimal("1.7320508075688773");
  public static final Decimal INV_SQRT3 = new Decimal("0.57735026918962576235");
  public static final Decimal PI = new Decimal("3.1415926535897932");
  public static final Decimal [] PI_PARTS = parseSplit("3.1415926535897932");
  public static final Decimal E = new Decimal("2.7182818284590452");
  public static final Decimal [] E_PARTS = parseSplit("2.7182818284590452");
  public static final Decimal LN2 = new Decimal("0.6931471805599453094");
  public static final Decimal [] LN2_PARTS = parseSplit("0.6931471805599453094");
  public static final Decimal LN5 = new Decimal("1.6094379124341004");
  public static final Decimal [] LN5_PARTS = parseSplit("1.6094379124341004");
  public static final Decimal LN10 = new Decimal("2.3025850929940454");

  public static Decimal powInt(Decimal rdx, int y)
  {
      Decimal ans = Decimal.ONE;
      boolean negativeExponent;

      if (y == 0) return ans;
      // A negative exponent is raised as positive and inverted at the end.
      if ( (negativeExponent = (y < 0)) ) y = -y;
          /* --- repeated squaring --- */
          do {
            // Each pass finds the largest power of two, count, with 2*count >= y, multiplies
            // rdx^count into ans and subtracts count. For y = 5 the first pass takes rdx^4 and the
            // second takes rdx^1.
            Decimal pwr = new Decimal(rdx);
            int count = 1;
            while (true) {
              Decimal prev = new Decimal(pwr);
              pwr = pwr.multiply(pwr);
              int upcount = count * 2;
              if (y <= upcount) {
                y -= count;
                ans = ans.multiply(prev);
                break;
              }
              count = upcount;
            }
          } while (y >= 1);
      return rdx.copy(negativeExponent ? Decimal.ONE.divide(ans) : ans);
  }

  public static Decimal pow(Decimal rdx, Decimal p) 
  { 
      // A zero exponent returns one before any NaN or infinity check on rdx.
      if (p.equalTo(Decimal.ZERO)) return rdx.copy(Decimal.ONE);
      if (p.equalTo(Decimal.ONE)) 
      {
          if (!rdx.equalTo(rdx))
          {
              Decimal.setFlags(Decimal.getFlags() | Decimal.INVALID);
              return rdx.signal(Decimal.INVALID, "pow", rdx, rdx);
          }
          return rdx;
      }

      // a NaN never equals itself; getKind() 1 marks an infinite value
      if ( rdx.equalTo(rdx) && p.equalTo(p) ) 
      {
          int negativeBase = 0;
          if (rdx.equalTo(Decimal.ZERO)) 
          {
              // withSignOf(ONE, rdx) reads the sign of a zero base, since both zeros compared
              // equal to ZERO above.
              if (Decimal.withSignOf(Decimal.ONE, rdx).greaterThan(Decimal.ZERO)) 
                  return p.greaterThan(Decimal.ZERO) ? rdx.copy(Decimal.ZERO) : 
                      rdx.copy(Decimal.create((byte)1, (byte)1 ));
              else if ( p.getKind() == 0 &&
                        p.round().equalTo(p) && 
                        !(p.remainder(Decimal.TWO).equalTo(Decimal.ZERO)) )
                  return p.greaterThan(Decimal.ZERO) ? rdx.copy(Decimal.ZERO.negate()) : 
                  rdx.copy(Decimal.create((byte)-1, (byte)1 ));
              else
                  return (p.greaterThan(Decimal.ZERO)) ? 
                      rdx.copy(Decimal.ZERO) :
                      rdx.copy(Decimal.create((byte)1, (byte)1));
          }
          if (rdx.lessThan(Decimal.ZERO)) 
          {
              // From here on the code works on |rdx|, and negativeBase records the negative base
              // for the sign step at the end.
              rdx = rdx.negate();
              negativeBase = 1;
          }

          // infinite exponent
          if (rdx.greaterThan(Decimal.ONE) &&
              p.getKind() == 1)
              return p.greaterThan(Decimal.ZERO) ? p : rdx.copy(Decimal.ZERO);

          if (rdx.lessThan(Decimal.ONE) &&
              p.getKind() == 1)
              return p.greaterThan(Decimal.ZERO) ? rdx.copy(Decimal.ZERO) : rdx.copy(Decimal.withSignOf(p, Decimal.ONE));

          if (rdx.equalTo(Decimal.ONE) && 
              p.getKind() == 1)
          {
              Decimal.setFlags(Decimal.getFlags() | Decimal.INVALID);
              return rdx.signal(Decimal.INVALID, "pow", rdx, 
                                    Decimal.create((byte)1, (byte)3));
          }
          // infinite base
          if (rdx.getKind() == 1)
          {
              if (negativeBase != 0)
              {
                  if ( p.getKind() == 0 &&
                           p.round().equalTo(p) && 
                       !(p.remainder(Decimal.TWO).equalTo(Decimal.ZERO)) )
                        return p.greaterThan(Decimal.ZERO) ? rdx.copy(Decimal.create((byte)-1, (byte)1)) : rdx.copy(Decimal.ZERO.negate());
                  else
                      return p.greaterThan(Decimal.ZERO) ? rdx.copy(Decimal.create((byte)1, (byte)1)) : rdx.copy(Decimal.ZERO);
              }
              else
                  return p.greaterThan(Decimal.ZERO) ? rdx : rdx.copy(Decimal.ZERO);
          }

          Decimal ans = null;

          // Exponents inside plus or minus 1e8 are split, so the integer part fits intValue and
          // runs through powSplit.
          if (p.lessThan(new Decimal("1e8")) &&
                 p.greaterThan(new Decimal("-1e8")) )
          {
              // break p into an integer part and a leftover fractional part.
              Decimal ip = p.round();
              int pint = ip.intValue();
              Decimal frac = p.subtract(ip);
              if ( frac.notEqualTo(Decimal.ZERO) ) 
              {
                  // b^frac == e^(frac * ln b) == 2^n * e^r
                  Decimal lnx = frac.multiply(ln(rdx));
                  // n = round(lnx / ln 2) leaves r = lnx - n*ln 2 small for exp. For 10^0.5, lnx
                  // is about 1.151293, n = 2 and r is about -0.235001.
                  Decimal n = lnx.divide(LN2).round();
                  int n_int = n.intValue();
                  Decimal r = lnx.subtract(n.multiply(LN2));
                  ans = powSplit(split(rdx), 
                                 pint) 
                          .multiply(   powInt(Decimal.TWO, n_int ))
                          .multiply(exp(r));
              }
              else
                  ans = powSplit(split(rdx), pint);
          } else {
              if (rdx.equalTo(Decimal.ONE)) return Decimal.ONE;

              // Exponents above 50000 return the create(1,1) value for bases above one and zero
              // otherwise, without calling exp.
              if ( p.greaterThan(rdx.valueOf("50000")) )
                  return ((rdx.greaterThan(Decimal.ONE) || 
                           rdx.lessThan(rdx.valueOf("-1")) ) ? 
                           rdx.copy(Decimal.create((byte)1, (byte)1)) : Decimal.ZERO);

              ans = exp(ln(rdx).multiply(p));
          }
          // For a negative base the result is negated when floor(p) is odd or p is a fraction
          // below one.
          if (negativeBase != 0 && 
                  (   !( p.floor().remainder(Decimal.TWO).equalTo(Decimal.ZERO) ) 
                          || p.lessThan(Decimal.ONE) && p.round().notEqualTo(p)
                      )
              ) ans = ans.negate();
          return rdx.copy(ans);
      } 
      else 
      {
          Decimal.setFlags(Decimal.getFlags() | Decimal.INVALID);
          return rdx.signal(Decimal.INVALID, "pow", rdx, 
                                    Decimal.create((byte)1, (byte)3));
      }
  }

  /**
   * Returns x^y for a split number x and an integer exponent y.
   * @param x the base, as high and low parts.
   * @param y the exponent.
   * @return x^y.
   */
  protected static Decimal powSplit(Decimal [] x, int y) 
  {
      boolean negativeExponent;
      Decimal [] A = new Decimal[2];
      Decimal [] pwr = new Decimal[2];
      A[0] = Decimal.ONE; A[1] = Decimal.ZERO;

      // y = 0 gives one for any base, including zero.
      if (y == 0) return A[0].add(A[1]);

      if ((negativeExponent = y < 0)) y = -y;

      // Each pass takes the largest power of two not above y. For y = 6 that is x^4, then x^2.
      do { 
        int count = 1;
        pwr[0] = new Decimal(x[0]); pwr[1] = new Decimal(x[1]);

        do {
          int count2 = count << 1;
          if (count2 > y) break;
          pwr = splitMultiply(pwr, pwr);
          count = count2;
        } while (true);

        y -= count;
        A = splitMultiply(A, pwr);
      } while (y >= 1);
      // The high and low parts are folded together before the reciprocal for a negative y.
      A[0] = A[0].add(A[1]);
      return negativeExponent ? Decimal.ONE.divide(A[0]) : A[0];
  }

  /**
   * Splits x into a high part and a low remainder part.
   * @param x decimal to split
   * @return high part and low part, summing to x
   */
  protected static Decimal [] split(Decimal x) 
  {
        Decimal offset, xSplit [] = new Decimal[2];

        // Any digits of x that do not survive adding and removing offset end up in the low
        // part, because xSplit[1] is taken as x minus the high part.
        offset = x.multiply( x.tenPow(2) );
        xSplit[0] = x.add(offset).subtract(offset); // high part
        xSplit[1] = x.subtract(xSplit[0]); // Lo part (remainder)

        return(xSplit);
  }

    /**
      * Splits a number string into a high part made of its leading
      * significant digits and a low part holding the rest.
      */
  protected static Decimal [] parseSplit(String xstr) 
  {
        int significant_len = 0;
        boolean first_significant = true;
        int decpoint = 0;
        char [] cary = new char[xstr.length()];
        Decimal [] ans = new Decimal[2];

        // Scans until eight significant digits are counted, leaving decpoint at the first
        // character past them. For "3.1415926535897932" the scan stops at index 6, giving a high
        // part "3.1415" and a low part "0.0000926535897932".
        for (decpoint = 0; ; decpoint++) {
            if (decpoint >= cary.length) {
              decpoint = 0;
              break;
            }
            cary[decpoint] = xstr.charAt(decpoint);
            if ( (cary[decpoint] >='1') && (cary[decpoint] <='9') )
              first_significant = false;
            if (cary[decpoint] == '.') {
              // Reaching the decimal point rounds the count up to a multiple of four: one leading
              // digit becomes 4, and a count of zero stays 0.
              significant_len += (400 - significant_len) % 4;
              first_significant = false;
            }
            if (significant_len == 8) {
              break;
            } 
            if ( (cary[decpoint] >= '0') && (cary[decpoint] <= '9') && (! first_significant) ) {
              significant_len++;
            }
        }
        ans[0] = new Decimal(new String(cary, 0, decpoint));
        // The low part is the same string with every digit before decpoint set to '0', so the high
        // and low parts add back to the input.
        for (int pos = 0; pos < cary.length; pos++) {
            cary[pos] = xstr.charAt(pos);
            if ( (cary[pos] >= '0') && (cary[pos] <= '9') ) {
              if (pos < decpoint) cary[pos] = '0';
            }
        }
        ans[1] = new Decimal(new String(cary));
        return ans;
  }

  /**
    * Compute natural log for a split value close to one.
    * @param z value as high and low parts
    * @return ln(z) as high and low parts
    */
  protected static Decimal [] splitLog(Decimal [] z) {
        // Both parts are quartered, so the 0.25 offsets below stand for 1 scaled the same way.
        Decimal zsum = z[0].divideInt(4);
        int divisor = 1;
        zsum = zsum.add(z[1].divideInt(4));
        // (z-1)/(z+1)
        Decimal w = zsum.add(new Decimal("-0.25")).divide(zsum.add(new Decimal("0.25")));
        // ln z = 2 * atanh(w) with w = (z-1)/(z+1). The series stops once a term leaves the sum
        // unchanged, or after 10000 terms.
        Decimal sum = new Decimal(w), power = new Decimal(w),
                                previous = new Decimal(sum);

        /* --- atanh series: sum of x^(2k+1)/(2k+1) --- */
        for (int term = 0; term < 10000; term++) {
            divisor += 2;
            power = power.multiply(w).multiply(w);
            sum = sum.add( power.divideInt(divisor) );
            if (sum.equalTo(previous)) break; 
            previous = new Decimal(sum);
        }
        // Doubling turns the atanh sum into ln z.
        sum = sum.multiply( Decimal.TWO );
        return split(sum);
  }

  /**
    * Multiply 2 split numbers.
    * @param arg1 first number to multiply.
    * @param arg2 second number to multiply.
    * @return arg1 * arg2 in split-short form.
    */
  protected static Decimal [] splitMultiply(Decimal [] arg1, 
                                            Decimal [] arg2) 
  {
        Decimal [] ans = new Decimal[2];
        ans[1] = Decimal.ZERO;

        // For (a0+a1)(b0+b1) the high part is a0*b0 and the low part collects the other three
        // terms, so the pair sums to the full product.
        ans[0] = arg1[0].multiply(arg2[0]) ;
        // infinite or zero products keep a zero low part
        if (ans[0].getKind() != 1 && !ans[0].equalTo(ans[1]))
            ans[1] = arg1[0].multiply(arg2[1]).add(arg1[1].multiply(arg2[0])).add(arg1[1].multiply(arg2[1]));
        return(ans);
  }

  /**
   * Calculates e to the power of x
   * @param x  power of e
   * @return e^x
   */
  public static Decimal exp(Decimal x)  
  {
        Decimal intPart = x.round();
        Decimal frac = x.subtract(intPart);
        int intExponent = intPart.intValue();

        // Integer parts beyond plus or minus 2147483646 return the create(1,1) value or zero
        // before powSplit runs.
        if (intExponent > 2147483646) return x.copy(Decimal.create((byte)1, (byte)1));
        if (intExponent < -2147483646) return x.copy(Decimal.ZERO);
        // e^x = e^(integer part) * e^(fractional part)
        return x.copy(powSplit(E_PARTS, intExponent).multiply(expSeries(frac)));
  }

  /** 
    * Returns e^x by Taylor series.
    * @param x power of e
    * @return e^x
    */
  protected static Decimal expSeries(Decimal x) {
        Decimal c = Decimal.ONE, e = Decimal.ONE;
        Decimal power = Decimal.ONE;
        Decimal previous = new Decimal(c);

        // Term k is x^k (power) times 1/k! (e). Summing stops when a term no longer changes c, or
        // after 89 terms.
        for (int k = 1; k < 90; k++) {
            power = power.multiply(x);
            e = e.divideInt(k);
            c = c.add(power.multiply(e));
            if (c.equalTo(previous)) break;
            previous = new Decimal(c);
        }
        return(c);
  }

  /** Divides split number arg1 by split number arg2. */
  protected static Decimal [] splitDivide(Decimal [] arg1, Decimal [] arg2) {
        Decimal [] ans = new Decimal[2];

        ans[0] = arg1[0].divide( arg2[0] );
        ans[1] = arg1[1].multiply(arg2[0]).subtract(arg1[0].multiply(arg2[1]));
        // The low part is the exact correction a/b - a0/b0 = (a1*b0 - a0*b1) / (b0*(b0+b1)), so
        // ans[0] + ans[1] is the full quotient up to rounding.
        ans[1] = ans[1].divide( arg2[0].multiply(arg2[0]).add(arg2[0].multiply(arg2[1])) );
        return(ans);
  }

  /** 
    * Returns the sine Taylor series of a split argument.
    * @param x composite numeral "n1+n2"
    */
  protected static Decimal sinSeries(Decimal [] x) 
  {
        Decimal power = x[0].add(x[1]), xSquared = power.multiply(power), n = Decimal.ONE;
        Decimal previous = new Decimal(power), value = power;

        // Builds the alternating odd terms x^k/k!, dividing n by (k-1)*k at each step, and stops
        // once the sum stops changing.
        for (int k = 3; k < 90; k += 2) {
            power = power.multiply(xSquared).negate();
            n = n.divideInt( (k-1)*k );
            value = value.add(power.multiply(n));
            if (value.equalTo(previous)) break;
            previous = new Decimal(value);
        }
        return(value);
  }

  /** Returns the cosine Taylor series of a split argument. */
  protected static Decimal cosSeries(Decimal [] x) 
  {
        Decimal power = Decimal.ONE;
        Decimal c = Decimal.ONE;
        Decimal angle = x[0].add(x[1]), xSquared = angle.multiply(angle);
        Decimal previous, divisor = Decimal.ONE;

        previous = new Decimal(c);

        // Builds the alternating even terms x^k/k! in the same way.
        for (int k = 2; k < 90; k += 2) {
            power = power.multiply(xSquared).negate();
            divisor = divisor.divideInt( (k-1)*k );
            c = c.add(power.multiply( divisor ));
            if (c.equalTo(previous)) break;
            previous = new Decimal(c);
        }
        return(c);
  }

  /**
    * Returns natural log of rdx
    * @param rdx value.
    * @return natural log of rdx
    */
  public static Decimal ln(Decimal rdx)
  {
      if (   rdx.equalTo(Decimal.ZERO) || rdx.lessThan(Decimal.ZERO) 
          || !rdx.equalTo(rdx)) 
      {
           Decimal.setFlags(Decimal.getFlags() | Decimal.INVALID);
           return rdx.signal(Decimal.INVALID, "ln", rdx, 
                                     Decimal.create((byte)1, (byte)3));
      }

      // An infinite input returns itself.
      if (rdx.getKind() == 1) return rdx;

      Decimal [] A = new Decimal[2], B = new Decimal[2];
      B[0] = new Decimal(rdx);
      int exponent = B[0].getExponent();
      Decimal scale = powInt(new Decimal("10000"), exponent);
      B[0] = B[0].divide(scale);

      // Each halving is counted in halvings and undone at the end by adding halvings * ln 2.
      int halvings = 0, intPart = B[0].floor().intValue();

      // first, scale to be close to 1.0.
      while (intPart > 2) {
        intPart >>= 1; halvings++;
      }

      B = split(B[0]);

      A[0] = powInt(Decimal.TWO, halvings);
      B[0] = B[0].divide(A[0]);
      B[1] = B[1].divide(A[0]);

      // Halving until the value is at most 1.33333 keeps w at or below 0.33333/2.33333, about
      // 0.143, so the atanh series converges quickly. Each halving adds one more ln 2 through
      // halvings.
      A[0] = new Decimal("1.33333");
      while( B[0].add(B[1]).greaterThan(A[0]) ) 
      {
         B[0] = B[0].divideInt(2); B[1] = B[1].divideInt(2);
         halvings++;
      }
      A = splitLog(B);

      // now add in the scale factors: 10000^exponent = 2^(exponent*4) * 5^(exponent*4)
      B[0] = new Decimal(String.valueOf(halvings + exponent*4));
      B[1] = Decimal.ZERO;

      // A += (LN2 * (halvings + exponent*4));
      B = splitMultiply(LN2_PARTS, B);
      A[0] = A[0].add(B[0]);
      A[1] = A[1].add(B[1]);

      B[0] = new Decimal(String.valueOf(exponent*4));
      B[1] = Decimal.ZERO;
      B = splitMultiply(LN5_PARTS, B);
      A[0] = A[0].add(B[0]);
      A[1] = A[1].add(B[1]);

      return (rdx.copy(A[0].add(A[1])));
  }  

  /**
   * Returns sine of arg
   * @param arg argument in radians
   * @return sine of arg
   */
  public static Decimal sin(Decimal arg)
  {
        int neg = 0;
        Decimal x = arg.remainder(PI.multiplyInt(2));

        if (x.lessThan(Decimal.ZERO)) 
        {
            x = x.negate();
            neg = 1;
        }
        // Uses sin(pi - x) = sin x.
        if (x.greaterThan (PI.divideInt(2))) {
            x = PI.subtract(x);
        }
        Decimal result;
        // Below pi/4 the sine series is used directly.
        if (x.lessThan (PI.divideInt(4))) 
        {
            Decimal [] pval = split(x);
            result = sinSeries(pval);
        } else {
            // From pi/4 upward the cosine series runs on pi/2 - x, with the low part of pi carried
            // as the second element.
            Decimal [] pval = new Decimal[]{PI_PARTS[0].divideInt(2).subtract(x), PI_PARTS[1].divideInt(2)};
            result = cosSeries(pval);
        }
        return arg.copy(neg!=0 ? result.negate() : result);
  }

  /**
   * Returns cosine of arg.
   * @param arg argument in radians
   * @return cosine of arg
   */
  public static Decimal cos(Decimal arg)
  {
        boolean neg = false;
        Decimal x = arg.remainder(PI.multiplyInt(2));

        // Cosine is even, so the sign of x is dropped without a flag.
        if (x.lessThan(Decimal.ZERO)) 
        {
            x = x.negate();
        }

        // Uses cos(pi - x) = -cos x.
        if (x.greaterThan(PI.divideInt(2))) {
            x = PI.subtract(x);
            neg = true;
        }
        Decimal result;
        if (x.lessThan( PI.divideInt(4) ) ) {
            Decimal [] pval = {x, Decimal.ZERO};
            result = cosSeries( pval );
        } else {   // use the sine of the complement
            Decimal [] pval = new Decimal[]{PI_PARTS[0].divideInt(2).subtract(x), PI_PARTS[1].divideInt(2)};
            result = sinSeries( pval );
        }
        return arg.copy(neg ? result.negate() : result);
  }

  /**
   *  Returns tangent of arg
   *
   * @param arg argument in radians
   * @return tangent of arg
   */
  public static Decimal tan(Decimal arg)
  {
        return sin(arg).divide(cos(arg));
  }

  /**
   *  Returns the arc tangent Taylor series of arg
   *
   * @param arg value
   * @return arc tangent of arg
   */
  protected static Decimal atanSeries(Decimal arg) 
  {
        Decimal delta = new Decimal(arg), x = new Decimal(delta), ex = new Decimal(delta);

        for (int loopcontrol = 3; loopcontrol < 90; loopcontrol += 2 ) {

            ex = ex.multiply(arg).multiply(arg).negate();
            delta = delta.add( ex.divideInt( loopcontrol ) );

            if (delta.equalTo(x)) break;
            x = new Decimal(delta);
        }
        return(delta);
  }

  /**
   * Returns arc tangent of arg
   * @param arg value to take arctangent of
   * @return atan(arg)
   */
  public static Decimal atan(Decimal arg) {
         Decimal [] mypi = PI_PARTS, sq2s;

         // tan(PI/8) = sqrt(2) - 1
         Decimal z = SQRT2_PARTS[0].subtract( Decimal.ONE );
         z = z.add(SQRT2_PARTS[1]);

         Decimal y = new Decimal(arg);
         Decimal [] lambda;
         boolean neg = false, inverted = false, shifted = false;

         // negative values and values above one are reduced first.
         if (y.lessThan(Decimal.ZERO)) {
             neg = true;
             y = y.negate();
         }
         if (y.greaterThan(Decimal.ONE)) {
             inverted = true;
             y = Decimal.ONE.divide( y );
         }
         // shift by PI/8: (y - t) / (1 + y*t)
         if (y.greaterThan(z)) {
             // For y in (tan(pi/8), 1] the shifted value falls in (0, tan(pi/8)]. For y = 1 it is
             // 0.58579/1.41421, about 0.41421, so atanSeries only sees arguments up to about
             // 0.414.
             sq2s = new Decimal[] {SQRT2_PARTS[0].subtract( Decimal.ONE ), SQRT2_PARTS[1]};
             Decimal [] yhi = split(y);

             // lambda is the denominator 1 + y*t and yhi the numerator y - t, both kept as split
             // pairs.
             lambda = splitMultiply(yhi, sq2s);
             lambda[0] = lambda[0].add( Decimal.ONE );

             yhi[0] = yhi[0].subtract(sq2s[0]);
             yhi[1] = yhi[1].subtract(sq2s[1]);
             yhi = splitDivide(yhi, lambda);
             y = yhi[0].add(yhi[1]);
             shifted = true;
         }

        Decimal delta = atanSeries(y);
        if (shifted) {
          delta = delta.add(mypi[0].divideInt(8)).add(mypi[1].divideInt(8));
        }
        // Uses atan(y) = pi/2 - atan(1/y) for y > 1.
        if (inverted) {
          delta = (mypi[0].divideInt(2).subtract(delta)).add(mypi[1].divideInt(2));
        }
        return arg.copy(neg ? delta.negate() : delta);
  }

  public static Decimal asin(Decimal arg) {
      Decimal y = arg.multiply(arg);
      y = Decimal.ONE.subtract(y); // cos^2 = 1-sin^2
      y = y.sqrt();
      y = arg.divide(y);            // tan(theta) = sin/cos
      return atan(y);
  }

  public static Decimal acos(Decimal arg)
  {
      boolean neg = arg.lessThan(Decimal.ZERO);

      // absArg is arg with the sign of ONE. For a negative arg the angle is pi minus the angle
      // found for absArg.
      Decimal absArg = Decimal.withSignOf(arg, Decimal.ONE);
      Decimal theta = Decimal.ONE.subtract(absArg.multiply(absArg));
      theta = theta.sqrt();
      // atan(sqrt(1 - a^2) / a) gives acos a for a in (0, 1].
      theta = theta.divide(absArg);
      theta = atan(theta);
      return absArg.copy(neg ? PI.subtract(theta) : theta);
  }

  public static Decimal sinh(Decimal arg)
  {
        // Uses two pow(E, ...) calls, and the difference is halved with 0.5 from arg.valueOf.
        return pow( E, arg ).subtract(pow( E, arg.negate() )).multiply(arg.valueOf("0.5"));
  }

  public static Decimal cosh(Decimal arg)
  {
        return pow( E, arg ).add(pow( E, arg.negate() )).multiply(arg.valueOf("0.5"));
  }

  public static Decimal tanh(Decimal arg)
  {
        return sinh( arg ).divide( cosh(arg) );
  }
}
