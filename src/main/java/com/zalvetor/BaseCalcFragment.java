/*
 * Implements the calculator's editing screen as a fragment. Button handlers edit a shared list of
 * Input elements at cursorPos: signs, digits, dots, operators, brackets, fraction markers and
 * constants. refreshDisplay then pushes that list to the DisplayEditor. buildTokens turns the
 * Input list into Obj tokens for BigExpressionEvaluator, which serves the live preview in
 * evaluateAndShow and the equals, memory and percentage paths. Results go back into the list as
 * digits, or as a numerator/denominator group via toFraction and addFraction, and the equals
 * button's tag decides what the next equals press shows. The editing state (inputs, cursorPos,
 * lastAnswer, memory, openParenCount, showingResult, plotMode, shiftState) is static, so it
 * outlives the views across orientation changes. onCreate must pick layoutRes before onCreateView
 * inflates it and runs initView.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.zalvetor.dialogs.AdsDialogFragment;
import com.zalvetor.dialogs.HistoryCallbacks;
import com.zalvetor.dialogs.HistoryDialogFragment;
import com.zalvetor.dialogs.UpdateCallbacks;
import com.zalvetor.dialogs.UrlHandler;
import com.zalvetor.math.Decimal;
import com.zalvetor.math.PrecisionMath;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

// Editor fragment

public class BaseCalcFragment extends Fragment implements UrlHandler,
        HistoryCallbacks,
        UpdateCallbacks, IndexSelectionListener, SettingsCallbacks {

    public static String TAG = "baseCalcFragment";
    /**
     * Set once onStart has logged the theme analytics event; being static, the event is sent once
     * per process, not once per fragment instance.
     */
    private static boolean themeShown;
    /**
     * Count of plain OPEN_P brackets that are still unclosed, kept in step by onBracketClick,
     * onBackspace and onFractionClick. Equals and the memory actions refuse to evaluate while it
     * is nonzero. Fraction markers never change it, and a bracket opened inside a fraction gets
     * its CLOSE_P inserted at once, so it is not counted either.
     */
    private static int openParenCount;
    /**
     * The expression being edited, as a raw List of Input, with cursorPos indexing into it.
     * clearInputs(true) passes the current list to historyStore.addEntry and then assigns a fresh
     * list rather than clearing the one it passed.
     */
    static List inputs;
    /**
     * Created empty in initView the first time it is still null.
     */
    private static List historyList;
    /**
     * True while the list holds a computed result rather than typed input. onEqualsClick,
     * applyCasioPercent and onMemoryPlusMinusClick set it; resetEqualsState, onClear,
     * onIndexSelected and onHistoryItemSelected clear it. While it is true, edits that call
     * resetEqualsState(true) wipe the list first, and evaluateAndShow previews lastAnswer instead
     * of re-evaluating.
     */
    private static boolean showingResult;
    /**
     * The Ans value. It stays null until the first successful equals, and until then
     * updateAnsButton keeps the Ans button hidden in portrait. buildTokens reads it for the ANSWER
     * constant, and the fraction and percentage paths read it too.
     */
    private static Decimal lastAnswer;
    /**
     * The M register. Null means empty, which onConstantClick and onMemoryActionClick report as
     * MEM_EMPTY; several handlers replace null with Decimal.ZERO before doing arithmetic on it.
     */
    private static Decimal memory;
    /**
     * Current page of the landscape function keys, from 0 to 3. The value -1 makes the next
     * cycleShiftPage call only advance to 0 without relabelling anything. restoreState decrements
     * it before calling cycleShiftPage so that the page stored from the previous layout is applied
     * again to the new views.
     */
    private static int shiftState;
    /**
     * Created and loaded from prefs by the first initView and saved in onPause; being static, one
     * store serves every fragment instance.
     */
    private static HistoryStore historyStore;
    /**
     * Read by onBracketClick: an open bracket directly after a closing one is refused unless this
     * is true, in which case a MULTIPLY is inserted between the two brackets.
     */
    private static boolean closeAllowed;
    
    // plot mode
    private static boolean plotMode;
    
    /**
     * Insertion index into inputs, from 0 to inputs.size(). Handlers insert at cursorPos++ so the
     * cursor ends up after the new element; refreshDisplay raises negative values to 0.
     */
    static int cursorPos;
    private final String premiumLabel = "buy premium";
    /**
     * Orientation captured in initView. It gates the portrait-only features (Ans button, memory
     * keypad, rating box) and chooses between long and short equals-button labels.
     */
    private int orientation;
    /**
     * One-shot flag: showAnsIfNeeded reveals the Ans button once and then sets it false, and
     * updateAnsButton sets it false in landscape so the button is never touched there.
     */
    private boolean ansButtonVisible = true;
    private boolean resultPending = false;
    /**
     * Set by removeDot so the next evaluateAndShow evaluates even when fewer than two tokens
     * remain; evaluateAndShow resets it once it has been used.
     */
    private boolean forceEvaluate;
    
    // theme
    private int layoutRes;
    /**
     * Theme drawables chosen by applyTheme; they restore the equals, plot and MRC buttons after
     * plot mode or MRC highlighting.
     */
    private int equalsBg;
    /**
     * Highlight background for the MRC button while memSaveToggled is on; the Classic theme
     * overrides it with its own drawable.
     */
    private int shiftBg;
    private int functionBg;
    /**
     * Theme position from 0 to 4 set by applyTheme. It selects the row in cycleShiftPage's
     * background table and the status bar color, and index 4 chooses the Classic drawables in
     * onToggleVariable.
     */
    private int themeIndex;
    /**
     * Text colors captured from the MRC or plot button before recoloring, and used to restore them
     * later; null until first captured.
     */
    private ColorStateList defaultTextColors;
    
    // views
    private View rootView;
    /**
     * Custom editor view that draws inputs and reports taps through onIndexSelected, which this
     * fragment registers in initView.
     */
    DisplayEditor display;
    /**
     * Single line under the display for previews and messages; initView makes it scroll
     * horizontally so long previews fit.
     */
    private TextView displayExtra;
    /**
     * True for the iw, ar and fa language codes; showExtra uses it to scroll unshrunk messages so
     * their end is visible.
     */
    private boolean rtl;
    ImageView displaySizeButton;
    Button msgBoxButton;
    /**
     * Container of the rating prompt; some layouts lack it, so maybeShowAskFor checks for null
     * before using it or msgBox and msgBoxButton.
     */
    LinearLayout askForLayout;
    private FrameLayout displayFrame;
    private TextView msgBox;
    private TextView memIndicator;
    /**
     * Its text and tag also hold the fraction-view state: tag "fraction" or "Improper" makes the
     * next equals press call convertFraction instead of evaluating, and "" means plain equals.
     */
    private Button equalsButton;
    private ImageView cursorRightButton;
    private ImageView cursorLeftButton;
    
    // misc
    static boolean fragmentVisible;
    /**
     * Default SharedPreferences fetched in onCreate. It holds the first-run flag, the ask-for
     * counter, the display size choice and the time of the last update check.
     */
    SharedPreferences prefs;
    /**
     * Ensures the random goodbye toast appears at most once; onEqualsClick also sets it in plot
     * mode before opening the graph.
     */
    boolean goodbyeShown = false;
    /**
     * Types of the elements just before and just after cursorPos, set by updateCurrentTypes and
     * NONE past either end. Handlers validate keys against them, so each handler must call
     * updateCurrentTypes first, because any earlier edit leaves them stale.
     */
    private ButtonType curType, nextType;
    /**
     * True while the portrait keypad shows M+, M- and MRC; here it only chooses the analytics
     * screen name.
     */
    private boolean memoryMode;
    int clickCount = 0;
    /**
     * True after MRC has recalled memory into the display, so that the next consecutive MRC press
     * clears memory instead; resetMrcColor drops it on most other edits.
     */
    private boolean memSaveToggled;
    /**
     * Percentage sequence state: 0 when idle, 1 after applyCasioPercent, and 2 once an operator
     * follows that result; at 2, equals runs applyPendingOp instead of evaluating.
     */
    private int percentState;
    /**
     * Left operand of the last percentage computed by applyCasioPercent, combined with lastAnswer
     * by applyPendingOp.
     */
    private Decimal percentBase;
    private Context context;
    protected String versionUrl;
    /**
     * Package whose install time isInstalledLongerThan reads; a failed lookup, or a null activity,
     * makes that method return true.
     */
    protected String packageName;
    protected String errorReportUrl;
    /**
     * Last value shown by evaluateAndShow, used to skip redrawing an unchanged preview; onClear
     * resets it so the same value can appear again.
     */
    private Decimal lastResult;
    String updateUrl;
    
    /**
     * Splits a Decimal into whole part, numerator and denominator by a continued-fraction
     * expansion of its fractional digits. It returns null for scientific notation, integers, text
     * that does not parse, or a zero numerator or denominator. The whole part keeps the sign of
     * the text before the dot. The numerator and denominator come out positive, and negated
     * records a leading minus, so addFraction can sign a fraction whose whole part is zero.
     */
    private Operands toFraction(Decimal decimal) {
        String num = decimal.toString();
        // A string with an exponent cannot be split at its dot, so no fraction view is offered for
        // it.
        if (num.contains("e")) {
            return null; // scientific notation not supported
        }
        int dotIndex = num.indexOf('.');
        // An integer has no fractional part to convert; callers treat null as keeping the decimal
        // view.
        if (dotIndex == -1) {
            return null; // no conversion necessary
        }
        
        double fracPart;
        double num2, den1, num1, den2, rest;
        try {
            // Only the digits after the dot are used, prefixed with "0" so the substring parses;
            // for example "-3.25" gives fracPart 0.25, and the sign is handled apart from it.
            fracPart = Double.parseDouble("0" + num.substring(dotIndex, num.length()));
            // num1/den1 hold the previous convergent and num2/den2 the one before it. Starting
            // them at 1/0 and 0/1 makes the first convergent whole/1.
            num2 = 0;
            den1 = 0;
            num1 = 1;
            den2 = 1;
            rest = fracPart;
        } catch (NumberFormatException e) {
            return null;
        }
        
        // continued fraction expansion until the approximation is close enough
        while (true) {
            // Trace for fracPart 0.25: the first pass gives whole 0, convergent 0/1 and rest 4;
            // the second gives whole 4 and p = 4*0+1 = 1, n = 4*1+0 = 4, so 1/4 matches exactly
            // and the loop ends.
            double whole = Math.floor(rest);
            double p = whole * num1 + num2;
            double n = whole * den1 + den2;
            // rest becomes the reciprocal of what remains. An exact match makes it infinite, but
            // the closeness check below stops the loop before that value is used.
            rest = 1 / (rest - whole);
            
            // Ends when the convergent p/n is within a relative error of 1e-9 of fracPart. A
            // fractional part of zero, as in the text "5.0", stops at once with p = 0, which the
            // next check turns into null.
            if (!(Math.abs(fracPart - p / n) > fracPart * 1e-09)) {
                // Numerator and denominator are truncated to long before becoming Decimals.
                Decimal nu = decimal.valueOf("" + (long) p);
                Decimal de = decimal.valueOf("" + (long) n);
                if (!nu.equalTo(Decimal.ZERO) && !de.equalTo(Decimal.ZERO)) {
                    // negated is taken from the text so that "-0.5", whose whole part parses as
                    // zero, still comes out negative.
                    boolean negated = num.charAt(0) ==
                            '-';
                    // Whole part parsed from the text before the dot with its sign; "-2.25" gives
                    // -2 here with numerator 1 and denominator 4.
                    Decimal wholeNumPart = decimal.valueOf(num.substring(0, dotIndex));
                    
                    return new Operands(wholeNumPart, nu, de, negated);
                }
                return null;
            }
            
            // Shift the convergents: the current one becomes the previous, and the previous
            // becomes the one before it.
            den2 = den1;
            den1 = n;
            num2 = num1;
            num1 = p;
        }
    }
    
    /**
     * Evaluates Obj tokens from buildTokens with a new BigExpressionEvaluator in the global
     * radians or degrees mode. Exceptions and null results reach the callers, and each caller
     * handles them in its own way.
     */
    private Decimal evaluate(List list) {
        return new BigExpressionEvaluator().evaluate(
                list,
                AppPreferences.radiansMode);
    }
    
    // show a number in the display
    private void setValue(double value) {
        // Writes value as a new signed number. The sign goes at cursorPos but the digits are
        // appended at the end, so callers use this only on an emptied list, as onMemoryRecallOrClearClick
        // does. openParenCount is reset as well.
        ID func = ID.DIGIT_0;
        openParenCount = 0;
        ButtonType type;
        // Sets the process-wide default locale to US, so DecimalFormat writes '.' as its
        // separator, which the switch below expects; later Locale.getDefault calls also see this
        // locale.
        Locale.setDefault(Locale.US);
        // Up to 17 fraction digits, no trailing zeros and no grouping: 2.5 formats as "2.5", 3.0
        // as "3" and 0 as "0".
        DecimalFormat format = new DecimalFormat("#" +
                ".#################");
        format.setGroupingUsed(false);
        
        String valAsString = format.format(value);
        int i = 0;
        // For a negative value the SIGN carries -1, and the loop starts at index 1 to skip the '-'
        // character.
        if (value < 0) {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    -1));
            i = 1;
        } else {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        // Digits and the dot are appended at the end of the list, not at cursorPos, which is why
        // this method suits only an emptied list.
        for (; i < valAsString.length(); i++) {
            type = ButtonType.DIGIT;
            switch (valAsString.charAt(i)) {
                case '0':
                    func = ID.DIGIT_0;
                    break;
                case '1':
                    func = ID.DIGIT_1;
                    break;
                case '2':
                    func = ID.DIGIT_2;
                    break;
                case '3':
                    func = ID.DIGIT_3;
                    break;
                case '4':
                    func = ID.DIGIT_4;
                    break;
                case '5':
                    func = ID.DIGIT_5;
                    break;
                case '6':
                    func = ID.DIGIT_6;
                    break;
                case '7':
                    func = ID.DIGIT_7;
                    break;
                case '8':
                    func = ID.DIGIT_8;
                    break;
                case '9':
                    func = ID.DIGIT_9;
                    break;
                case '.':
                    func = ID.DOT;
                    type = ButtonType.DOT;
            }
            inputs.add(new Input(type, func));
        }
        // Cursor moves to the end, after the digits just appended.
        cursorPos = inputs.size();
    }
    
    // inserts a new numerator/denominator into inputs
    private void addFraction(Decimal wholeNumPart, Decimal nu, Decimal de, boolean
            updateInputs, boolean negated) {
        // clear inputs for displaying the new fraction
        if (updateInputs) {
            // With updateInputs, the shown result first goes to history through clearInputs(true),
            // so the fraction replaces it; onEqualsClick passes false because it has already
            // cleared the list.
            clearInputs(true);
        }
        // insert whole number part of fraction
        if (wholeNumPart.notEqualTo(Decimal.ZERO)) {
            // A nonzero whole part is written as its own signed number, giving a mixed fraction:
            // -2.25 becomes -2 followed by the group for 1/4. insertNumber carries the minus here.
            insertNumber(wholeNumPart, false);
        } else if (negated) {
            // add sign to numerator if necessary
            inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                    -1));
        }
        
        // The group always runs OPEN_NUMERATOR, digits, CLOSE_NUMERATOR, OPEN_DENUMERATOR, digits,
        // CLOSE_DENUMERATOR. skipFraction, isInsideParentheses, onFractionClick and buildTokens
        // all depend on this order.
        inputs.add(cursorPos++, new Input(ButtonType.OPEN, ID.OPEN_NUMERATOR));
        // insertNumber with false neither rounds nor touches Ans. It also ends by moving cursorPos
        // to the end of the list, so the markers that follow are appended after the digits.
        insertNumber(nu, false);
        inputs.add(cursorPos++, new Input(ButtonType.CLOSE, ID.CLOSE_NUMERATOR));
        inputs.add(cursorPos++, new Input(ButtonType.OPEN, ID.OPEN_DENUMERATOR));
        insertNumber(de, false);
        inputs.add(cursorPos++, new Input(ButtonType.CLOSE, ID.CLOSE_DENUMERATOR));
        refreshDisplay();
    }
    
    // insert a number at the current cursor position
    private void insertNumber(Decimal d, boolean updateInputs) {
        // Writes d at cursorPos as a SIGN element followed by DIGIT and DOT elements. With
        // updateInputs, the value is first rounded by simplify and copied into lastAnswer. A
        // fractional value that is not in scientific notation relabels the equals button as the
        // fraction offer.
        ID func = ID.DIGIT_0;
        ButtonType type;
        boolean skip = false;
        boolean scientific = false;
        boolean fraction = false;
        
        // reset open parentheses count if inputs is empty
        if (inputs.size() == 0) {
            // An empty list cannot contain open brackets, so the counter starts again from 0.
            openParenCount = 0;
        }
        
        // round number and update ans
        if (updateInputs) {
            // simplify rounds tiny float errors away. When lastAnswer already exists and differs
            // from the rounded value, it is replaced via lastAnswer.copy(d), so Ans follows the
            // displayed value. A null lastAnswer stays null here.
            d = simplify(d.copy(d));
            if (lastAnswer != null) {
                if (!d.equalTo(lastAnswer)) {
                    lastAnswer = lastAnswer.copy(d);
                }
            }
        }
        
        String num = d.toString();
        
        // curType is needed to spot a SIGN left dangling just before the cursor.
        updateCurrentTypes();
        
        // remove preceding sign if necessary
        if (curType == ButtonType.SIGN) {
            // Drops a SIGN just before the cursor, because a new SIGN is written below and two
            // would otherwise stand in a row.
            inputs.remove(--cursorPos);
        }
        
        int i = 0;
        // insert initial sign (plus)
        if (num.charAt(0) != '-') {
            // The number's own sign goes first, +1 or -1 in its data field; for a minus, i = 1
            // skips the '-' character.
            inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        } else { // or minus
            inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                    -1));
            i = 1;
        }
        
        for (; i < num.length(); i++) {
            type = ButtonType.DIGIT;
            switch (num.charAt(i)) {
                case '0':
                    func = ID.DIGIT_0;
                    break;
                case '1':
                    func = ID.DIGIT_1;
                    break;
                case '2':
                    func = ID.DIGIT_2;
                    break;
                case '3':
                    func = ID.DIGIT_3;
                    break;
                case '4':
                    func = ID.DIGIT_4;
                    break;
                case '5':
                    func = ID.DIGIT_5;
                    break;
                case '6':
                    func = ID.DIGIT_6;
                    break;
                case '7':
                    func = ID.DIGIT_7;
                    break;
                case '8':
                    func = ID.DIGIT_8;
                    break;
                case '9':
                    func = ID.DIGIT_9;
                    break;
                case '.':
                    // A dot as the last character is dropped, so the text "5." gives just 5.
                    if (i == num.length() - 1) {
                        // skip trailing dot
                        skip = true;
                        break;
                    }
                    func = ID.DOT;
                    type = ButtonType.DOT;
                    fraction = true;
                    break;
                // A '-' after the first character belongs to an exponent. It flips the SIGN that
                // appendScientific appended last, so "1.5e-7" becomes 1.5 × 10 ^ -7.
                case '-':
                    // simplify minus sign if necessary
                    Input in = (Input) inputs.get(inputs.size() - 1);
                    if (in.type == ButtonType.SIGN) {
                        in.data = -1;
                    }
                    skip = true;
                    break;
                // The exponent marker appends "× +10 ^ +", and the following exponent digits
                // become the power.
                case 'e':
                    // add scientific notation values
                    appendScientific();
                    skip = true;
                    scientific = true;
            }
            if (!skip) {
                inputs.add(cursorPos++, new
                        Input(type,
                        func));
            } else {
                skip = false;
            }
        }
        
        // The cursor goes to the end of the list; this matches the insertion point only when the
        // number was written at the end.
        cursorPos = inputs.size();
        
        // The tag "fraction" makes the next equals press call convertFraction; a portrait screen
        // gets the long label and landscape the short one.
        if (!scientific && fraction) {
            
            if (orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait
                equalsButton.setText(R.string
                        .VIEW_AS_FRACTION);
            } else {
                equalsButton.setText(R.string
                        .VIEW_AS_FRAC);
            }
            
            equalsButton.setTag("fraction");
        }
    }
    
    private void handleError(Exception e) {
    
    }
    
    /**
     * Forwards an analytics event through the application object. When the fragment is detached,
     * getActivity() is null and the NullPointerException is swallowed, so the event is dropped
     * instead of crashing the UI.
     */
    void logEvent(String category, String action) {
        try {
            ((ZalveTor) getActivity().getApplication()).trackEvent(category, action, null);
        } catch (NullPointerException e) {
        }
    }
    
    // shows a message in the display
    private void showExtra(String str, boolean shrink) {
        // The text starts transparent and the animation below fades it in, so each new message
        // visibly replaces the old one.
        displayExtra.setAlpha(0);
        displayExtra.setText(str);
        // For right-to-left languages an unshrunk message is scrolled by its text width minus the
        // view width, so its end shows; a 500 px message in a 300 px view scrolls by 200. Shrunk
        // previews and left-to-right text stay at 0.
        if (!shrink && rtl) {
            int scrollX = (int) (displayExtra.getPaint()
                    .measureText(str)
                    - displayExtra.getWidth());
            displayExtra.setScrollX(scrollX);
        } else
            displayExtra.setScrollX(0);
        
        displayExtra.animate()
                .alpha(1);
    }
    
    // converts a list of Inputs to a list of Obj
    private void buildTokens(ListIterator iter, List out) {
        // Walks the Input list and appends Obj tokens: numbers with their sign applied, operators,
        // functions, constants and brackets. SIGN elements produce no token; they only set the
        // sign for the next number or constant. A fraction group becomes ( a ) ÷ ( b ), and the
        // whole part of a mixed number is joined to it by ADD. A third Obj argument such as 7, 8,
        // 99 or 100 is passed through exactly as written.
        ID id;
        ButtonType type;
        String val;
        // Holds the data of the most recent SIGN; since the handlers put a SIGN before each new
        // number, each number normally resets it.
        int sign = 1;
        Input in;
        Input current;
        
        while (iter.hasNext()) {
            in = (Input) iter.next();
            current = in;
            type = in.type;
            id = in.id;
            switch (type) {
                case SIGN:
                    sign = in.data;
                    continue;
                case FACTORIAL:
                    out.add(new Obj(ID.OPERATOR, ID.FACTORIAL));
                    continue;
                case PERCENTAGE:
                    out.add(new Obj(ID.OPERATOR, ID.PERCENTAGE));
                    continue;
                case OP:
                    out.add(new Obj(ID.OPERATOR, in.id));
                    continue;
                case POWER:
                    out.add(new
                            Obj(ID.OPERATOR, ID.POWER));
                    continue;
                // Steps back past the function to the element before it. If that is a SIGN of -1,
                // it emits -1 × before the function, so SIGN(-1) sin gives -1, ×, sin. It then
                // steps forward again so the main loop resumes right after the function.
                case FUNC:
                    id = in.id;
                    if (iter.hasPrevious()) {
                        in = (Input) iter.previous();
                        if (in == current) { // cycle back to the element before the function
                            if (iter.hasPrevious()) {
                                in = (Input) iter.previous(); // skip sign
                            }
                        }
                        if (in.type == ButtonType.SIGN && in.data == -1) { // check sign
                            out.add(new Obj(new Decimal("-1")));
                            out.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
                        }
                        // cycle forward to restore position
                        if (iter.next() != current) {
                            iter.next();
                        }
                    }
                    out.add(new Obj(ID.FUNCTION, id));
                    continue;
                case DIGIT:
                    // Gathers the run of digits and dots into one string. When a non-digit ends
                    // the run, the iterator steps back one so the main loop still sees that
                    // element.
                    val = in.id.str();
                    while (iter.hasNext()) {
                        in = (Input) iter.next();
                        if (in.type != ButtonType.DIGIT
                                && in.type != ButtonType.DOT) {
                            iter.previous();
                            break;
                        }
                        val += in.id.str();
                    }
                    // manage case of -1/4
                    // manage case of -4/5
                    if (sign == -1
                            && iter.hasNext()
                            && ((Input) inputs.get(iter.nextIndex())).id == ID.OPEN_NUMERATOR) {
                        // A negative whole part directly followed by a fraction, as in "-1
                        // (1)/(4)", is emitted as -1 × 1. The OPEN branch then adds ADD before the
                        // fraction, giving -1, ×, 1, +, (, 1, ), ÷, (, 4, ). The look-ahead
                        // indexes the inputs field itself, so the iterator passed in must run over
                        // inputs, as every caller's does.
                        out.add(new Obj(new Decimal("-1")));
                        out.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
                        out.add(new Obj(new Decimal(val)));
                    } else {
                        if (sign < 0) {
                            val = "-" + val;
                        }
                        out.add(new Obj(new Decimal(val)));
                    }
                    continue;
                
                // A constant right after a number or closing bracket gets an implicit MULTIPLY,
                // and sign is reset to 1 so the number's sign is not applied twice: -2π gives -2 ×
                // π, not -2 × -π.
                case CONST:
                    if ((out.size() != 0 && ((Obj) out.get(out.size() - 1)).type == ID.NUMBER)
                            || (out.size() != 0 && ((Obj) out.get(out.size() - 1)).type == ID.CLOSE_P)) {
                        out.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
                        sign = 1;
                    }
                    // d stays ZERO for ids not listed. ANSWER and MEMORY read the static fields at
                    // build time, so the token carries the value current when the expression is
                    // built.
                    Decimal d = Decimal.ZERO;
                    switch (id) {
                        case PI:
                            d = PrecisionMath.PI;
                            break;
                        case E:
                            d = PrecisionMath.E;
                            break;
                        case ANSWER:
                            d = lastAnswer;
                            break;
                        case MEMORY:
                            d = memory;
                    }
                    // VARIABLE becomes a variable token, Obj(0.0, true), preceded by -1 × when its
                    // SIGN is negative.
                    if (id == ID.VARIABLE) {
                        if (sign == -1) {
                            out.add(new Obj(new Decimal("-1")));
                            out.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
                        }
                        out.add(new Obj(0.0, true));
                        continue;
                    }
                    // The sign is applied by multiplying the constant by +1 or -1.
                    out.add(new Obj(d.multiply(new Decimal("" + sign))));
                    continue;
                // Same step back as for FUNC. A preceding SIGN of -1 emits -1 × before the
                // bracket; an OPEN_NUMERATOR directly after a digit is the fraction of a mixed
                // number, so ADD is emitted between the whole part and the fraction.
                case OPEN:
                    if (iter.hasPrevious()) {
                        in = (Input) iter.previous();
                        if (in == current) { // cycle back to the element before the parenthesis
                            if (iter.hasPrevious()) {
                                in = (Input) iter.previous(); // skip sign
                            }
                        }
                        if (in.type == ButtonType.SIGN && in.data == -1) { // check sign
                            out.add(new Obj(new Decimal("-1")));
                            out.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
                        } else {
                            if (id == ID.OPEN_NUMERATOR
                                    && in.type
                                    == ButtonType.DIGIT) {
                                out.add(new Obj(ID.OPERATOR, ID.ADD, 99));
                            }
                        }
                        // cycle forward to restore current position
                        if (iter.next() != current) {
                            iter.next();
                        }
                    }
                    // A number directly before any bracket gets an implicit multiply, so 2(3)
                    // becomes 2 × ( 3 ); after ADD from the mixed-number case the last token is an
                    // operator, so none is added.
                    if ((out.size() != 0 && ((Obj) out.get(out.size() - 1)).type == ID.NUMBER)) {
                        out.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
                    }
                    out.add(new Obj(ID.OPEN_P));
                    continue;
                // CLOSE_NUMERATOR is followed by DIVIDE, so numerator and denominator become ( a )
                // ÷ ( b ).
                case CLOSE:
                    out.add(new Obj(ID.CLOSE_P));
                    if (id == ID.CLOSE_NUMERATOR) {
                        out.add(new Obj(ID.OPERATOR, ID.DIVIDE, 100));
                    }
            }
        }
        // remove last operator
        
        int len = out.size();
        // A trailing binary operator, as left by "5 +" while still typing, is dropped so the
        // preview can evaluate; factorial and percentage are postfix tokens and are kept.
        if (len > 0) {
            Obj last = (Obj) out.get(len - 1);
            if ((last.type == ID.OPERATOR && last.op == ID.FACTORIAL || last.op == ID.PERCENTAGE)) {
            } else if (last.type == ID.OPERATOR) {
                out.remove(len - 1);
            }
        }
    }
    
    /**
     * Halves the display frame's layout weight when normal is true and doubles it otherwise, then
     * rotates the size arrow between 0 and 180 degrees. Both changes are relative: a weight of 1
     * becomes 2 with false and returns to 1 with true.
     */
    void setDisplaySize(boolean normal

    ) {
        float toAngle, fromAngle;
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) displayFrame.getLayoutParams();
        
        if (normal) {
            params.weight /= 2;
            fromAngle = 180;
            toAngle = 0;
        } else {
            params.weight *= 2;
            toAngle = 180;
            fromAngle = 0;
        }
        
        displayFrame.setLayoutParams(params);
        display.requestLayout();
        // Cached font sizes are cleared along with the size change.
        display.clearFontSizeStack();
        
        RotateAnimation an = new RotateAnimation(fromAngle, toAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        // Fill-after keeps the arrow at its final angle once the 300 ms rotation ends, instead of
        // snapping back.
        an.setFillEnabled(true);
        an.setFillAfter(true);
        an.setDuration(300);
        an.setRepeatCount(0);
        
        an.setAnimationListener(new ArrowAnimationListener(this, normal));
        displaySizeButton.setAnimation(an);
        
        // log event
        String val = normal ? "normal" : "double";
        // Breadcrumb for crash reports recording the new size.
        Crashlytics.log("display size changed to" + val);
    }
    
    /**
     * In landscape it only marks the Ans button as never to be shown. In portrait it hides the
     * button until a first answer exists, after which showAnsIfNeeded reveals it.
     */
    private void updateAnsButton() { // Show answer button if needed
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ansButtonVisible = false;
            return;
        }
        if (lastAnswer != null) {
            return;
        }
        Button ansButton = (Button) findView(R.id.buttonAns);
        ansButton.setVisibility(View.GONE);
    }
    
    /**
     * Turns four portrait buttons into the memory keypad by swapping their view ids and labels:
     * Mem becomes M+, ClearMem becomes M-, Percentage becomes MRC and Power2 becomes Percentage,
     * and SetMem is hidden. Later findView lookups and idForButton see the new roles. The order
     * matters: the Percentage button must take the MRC id before Power2 takes the Percentage id,
     * or findView(buttonPercentage) would return the wrong button.
     */
    private void showMemoryButtons() {
        memoryMode = true;
        Button btn = (Button) findView(R.id.buttonMem);
        btn.setId(R.id.buttonMemPlus);
        btn.setText(R.string.MPLUS);
        
        btn = (Button) findView(R.id.buttonClearMem);
        btn.setId(R.id.buttonMemMinus);
        btn.setText(R.string.MMINUS);
        
        btn = (Button) findView(R.id.buttonPercentage);
        btn.setId(R.id.buttonMRC);
        btn.setText(R.string.MRC);
        
        btn = (Button) findView(R.id.buttonPower2);
        btn.setId(R.id.buttonPercentage);
        btn.setText(R.string.Percentage_symbol);
        
        findView(R.id.buttonSetMem)
                .setVisibility(View.GONE);
        // Switching layouts empties memory to zero and blanks the indicator.
        memory = Decimal.ZERO;
        memIndicator.setText("");
    }
    
    /**
     * Reverses showMemoryButtons, so it only finds its buttons while the memory keypad is active.
     * Here the button holding the Percentage id, formerly Power2, must get its id back before the
     * MRC button takes the Percentage id again.
     */
    private void showNormalButtons() {
        memoryMode = false;
        Button btn = (Button) findView(R.id.buttonMemPlus);
        btn.setId(R.id.buttonMem);
        btn.setText(R.string.MemoryButtonText);
        
        btn = (Button) findView(R.id.buttonMemMinus);
        btn.setId(R.id.buttonClearMem);
        btn.setText(R.string.ClearMemory);
        
        btn = (Button) findView(R.id.buttonPercentage);
        btn.setId(R.id.buttonPower2);
        btn.setText(R.string.RaisePower2ButtonText);
        
        btn = (Button) findView(R.id.buttonMRC);
        btn.setId(R.id.buttonPercentage);
        btn.setText(R.string.Percentage_symbol);
        
        findView(R.id.buttonSetMem)
                .setVisibility(View.VISIBLE);
        
        // The indicator is looked up again before being cleared.
        memIndicator = (TextView) findView(R.id.memIndicator);
        memory = Decimal.ZERO;
        memIndicator.setText("");
    }
    
    private void updateModeTitle() {
        // analytics change screen views
        String screenName;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenName = memoryMode ? "Casio Portrait" : "Simple Portrait";
        } else {
            screenName = "Scientific Mode";
        }
        ZalveTor calc = (ZalveTor) getActivity()
                .getApplication();
        calc.trackScreen(screenName);
    }
    
    // add a listener for font size
    private void setupTableLayout() {
        // TextSizeLayoutListener is registered on the button table's global layout events.
        TableLayout table = (TableLayout) findView
                (R.id.buttonsTable);
        table.getViewTreeObserver()
                .addOnGlobalLayoutListener(new TextSizeLayoutListener(this, table));
    }
    
    // setup all button click listeners
    private void setupListeners() {
        displaySizeButton.setOnClickListener(new DisplaySizeClickListener(this));
        
        // Uses the live configuration rather than the orientation field; portrait gets the basic
        // keys only, and landscape gets the basic keys plus the function keys.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupBasicListeners();
        } else {
            setupScientificListeners();
        }
    }
    
    // listeners of the buttons shared by both layouts
    private void setupBasicListeners() {
        // Ids for both the normal and the memory keypads are listed because showMemoryButtons
        // swaps ids at run time; ids missing from the current layout give null and are skipped. A
        // single CalcButtonClickListener serves every button.
        int[] basicIds = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonAns, R.id.buttonBackspace,
                R.id.buttonClear, R.id.buttonDivide, R.id.buttonDot, R.id.buttonEquals, R.id.buttonHistory,
                R.id.buttonMRC, R.id.buttonMemMinus, R.id.buttonMemPlus, R.id.buttonMem, R.id.buttonSetMem,
                R.id.buttonClearMem, R.id.buttonMinus, R.id.buttonMultiply, R.id.buttonOff, R.id.buttonOpenBracket,
                R.id.buttonCloseBracket, R.id.buttonOptions, R.id.buttonPercentage, R.id.buttonPlus,
                R.id.buttonPower2, R.id.buttonSign, R.id.buttonSqrt, R.id.buttonFraction};
        
        View button;
        CalcButtonClickListener listener = new CalcButtonClickListener(this);
        for (int id : basicIds) {
            button = findView(id);
            if (button == null) {
                continue;
            }
            button.setOnClickListener(listener);
        }
    }
    
    // Scientific calculator UI listeners
    private void setupScientificListeners() {
        setupBasicListeners();
        
        // Only the first-page function ids are listed; cycleShiftPage later changes these buttons'
        // ids in place, so each view keeps the listener set here.
        int[] scientificIds = {R.id.buttonAbs, R.id.buttonSin, R.id.buttonCos, R.id.buttonTan, R.id
                .buttonCubedRoot, R.id.buttonFactorial, R.id.buttonLn, R.id.buttonLog, R.id.buttonPi,
                R.id.buttone, R.id.buttonMod, R.id.buttonPlot, R.id.buttonPowerY, R.id.buttonShift};
        
        View button;
        FunctionButtonClickListener functionListener = new FunctionButtonClickListener(this);
        for (int id : scientificIds) {
            button = findView(id);
            if (button == null) {
                continue;
            }
            button.setOnClickListener(functionListener);
        }
    }
    
    // evaluate the current expression and preview its result
    final void evaluateAndShow() {
        // Live preview. It builds tokens, evaluates them and shows "= value" in the extra line,
        // adding M and Ans when the expression uses them. It returns silently for fewer than two
        // tokens unless forced, on evaluation exceptions, on a null result, and on result kinds
        // other than 0 and 1; kind 1 is shown as "~∞".
        boolean usesMemory;
        boolean usesAnswer;
        Decimal result;
        
        try {
            usesMemory = false;
            usesAnswer = false;
            // Ans and M are looked for only while editing; while a result is shown they are not
            // appended.
            if (!showingResult) {
                for (Input in : (List<Input>) inputs) {
                    if (in.id == ID.ANSWER) {
                        usesAnswer = true;
                        continue;
                    }
                    if (in.id == ID.MEMORY) {
                        usesMemory = true;
                    }
                }
            }
            
            List out = new ArrayList<>();
            buildTokens(inputs.listIterator(), out);
            
            if (showingResult) {
                result = lastAnswer;
            } else {
                // One token, such as a lone "5", gives no preview unless removeDot requested one.
                if (out.size() < 2 && !forceEvaluate) {
                    return;
                }
                forceEvaluate = false;
                try {
                    result = evaluate(out);
                } catch (Exception e) {
                    return;
                }
                // A kind other than 0 or 1 leaves the previous preview in place.
                if (result == null || result.getKind() != 0 && result.getKind() != 1) {
                    return;
                }
            }
            
            // nothing changed since last preview
            if (lastResult != null && result.equalTo(lastResult)) {
                lastResult = result;
                return;
            }
            lastResult = result;
            
            String str;
            // simplify rounds tiny errors before the value is grouped for display.
            if (result.getKind() == 1) {
                str = "    ~\u221e";
            } else {
                str = simplify(result).toGroupedString();
            }
            if (usesMemory) {
                str = str + "    M = " + memory.toGroupedString();
            }
            showExtra("= " + (usesAnswer ? str + "    Ans = " + lastAnswer.toGroupedString() : str), true);
        } catch (Exception e) {
            // Any other failure blanks the message line.
            showMessage("");
        }
    }
    
    // possibly show goodbye message
    private void maybeShowGoodbye() {
        if (goodbyeShown) {
            return;
        }
        // show the goodbye message about half of the time
        boolean show = Math.floor(Math.random() * 4) % 3 == 0;
        if (show) {
            showGoodbye();
            goodbyeShown = true;
        }
    }
    
    // update dot label to match locale
    private void updateDotButton() {
        // The dot key's label follows the display's decimal separator for the locale.
        Button dotButton = (Button) findView(R.id
                .buttonDot);
        dotButton.setText(display.getDotString());
    }
    
    /**
     * Runs once, keyed by "firstRun2.0": it resets the prompt flags and empties history, then
     * stores false. historyStore must already exist, which initView ensures by creating it first.
     */
    private void checkFirstRun() {
        if (!prefs.getBoolean("firstRun2.0", true)) {
            return;
        }
        clearSharePrefs();
        historyStore.clear();
        
        prefs.edit()
                .putBoolean("firstRun2.0", false)
                .apply();
    }
    
    private void clearSharePrefs() {
        // Resets each ask-for action flag to false.
        prefs.edit()
                .putBoolean("share on twitter", false)
                .putBoolean("share on facebook", false)
                .putBoolean("play rating", false)
                .putBoolean("google plus", false)
                .putBoolean("buy premium", false)
                .putBoolean("share on vk", false)
                .putBoolean("amazon rating", false)
                .apply();
    }
    
    // ask the user to rate the app
    private boolean showRatePrompt() {
        // The rating prompt shows only when the com.android.vending package is installed;
        // returning false tells maybeShowAskFor not to resize the display.
        if (!isAppInstalled("com.android.vending")) {
            // Play Store not installed, don't ask for rating
            return false;
        }
        
        // Fixed colors for the message box and its button, replaced by the colors
        // BackgroundBlinker posts below.
        msgBox.setTextColor(Color.parseColor("#787878"));
        msgBoxButton.setBackgroundColor(Color.parseColor("#0099CC"));
        msgBox.setText(R.string.RATE_MSG);
        
        msgBoxButton.setText(R.string.SHARE);
        
        msgBoxButton.setOnClickListener(new RatingClickListener(this));
        
        // The box is visible before the blink starts, so the animated colors appear on screen.
        setMsgBoxVisible(true);
        
        // post new colors
        postColors(Color.parseColor("#33B5E5"), Color.parseColor("#0099CC"));
        
        logEvent("Ask For", "play rating");
        
        return true;
    }
    
    // Restore state when orientation is changed
    private void restoreState() {
        // Plot styling is not rebuilt on the new views, so plot mode ends and the expression is
        // cleared.
        if (plotMode) {
            plotMode = false;
            clearInputs(false);
        }
        
        // In landscape, shiftState is stepped back one so cycleShiftPage re-applies the stored
        // function page to the new buttons; the degree label is then set up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shiftState--;
            cycleShiftPage(findView(R.id.buttonShift));
            
            setupDegreeButton();
        }
        // initView calls this before it creates inputs on a first run, so a null list must be
        // tolerated here.
        if (inputs == null || inputs.size() == 0) {
            return;
        }
        display.setInputs(inputs, cursorPos, false, false);
    }
    
    // setup degree button
    private void setupDegreeButton() {
        // Layouts without the degree label skip the setup.
        TextView degButton = (TextView) findView(R.id.degTypeDisplay);
        if (degButton == null) {
            return;
        }
        // add options dialog on long press
        degButton.setOnLongClickListener(new OptionsLongClickListener
                (this));
        
        // The label reflects the global radians preference shared with evaluate.
        if (AppPreferences.radiansMode) {
            degButton.setText(R.string.RAD);
        } else {
            degButton.setText(R.string.DEG);
        }
    }
    
    // return true if cursor is inside a fraction
    private boolean isInsideParentheses() {
        // Counts OPEN_NUMERATOR minus CLOSE_DENUMERATOR over the elements before cursorPos; a
        // positive count means the cursor lies inside a fraction group. For example, with
        // OPEN_NUMERATOR, SIGN, 3 before the cursor the count is 1, which returns true.
        Input in;
        Iterator it = inputs.iterator();
        ID func;
        int openCount = 0, i;
        // When cursorPos equals the list size the loop runs out of elements and returns false.
        for (i = 0; it.hasNext() && i <= cursorPos; i++) {
            if (i == cursorPos) {
                return openCount > 0;
            }
            in = ((Input) it.next());
            func = in.id;
            if (func == ID.OPEN_NUMERATOR) {
                openCount++;
            }
            if (func == ID.CLOSE_DENUMERATOR) {
                openCount--;
            }
        }
        return false;
    }
    
    // updates curType and nextType
    private void updateCurrentTypes() {
        // At the start of the list there is no previous element, so curType is NONE and nextType
        // is the first element, or NONE for an empty list.
        if (cursorPos == 0) {
            if (inputs.size() == 0) {
                curType = ButtonType.NONE;
                nextType = ButtonType.NONE;
                return;
            }
            curType = ButtonType.NONE;
            nextType = getTypeAt(0);
            
            return;
        }
        
        curType = getTypeAt(cursorPos - 1);
        nextType = getTypeAt(cursorPos);
    }
    
    // Manage backspace for the case of nested fractions
    private boolean skipFraction() {
        // Backspace helper for fraction markers. Instead of deleting a marker, it moves the cursor
        // across the group or deletes an empty group entirely, and returns true when it has
        // handled the key. It needs cursorPos of at least 1, which onBackspace ensures.
        boolean skipped = false;
        
        // The element just before the cursor decides the case.
        Input curInput = ((Input) inputs.get(cursorPos - 1));
        
        switch (curInput.id) {
            // From after CLOSE_DENUMERATOR the cursor moves back onto the CLOSE_NUMERATOR index,
            // the end of the numerator. With the group OPEN_NUMERATOR, +, 3, CLOSE_NUMERATOR,
            // OPEN_DENUMERATOR, +, 4, CLOSE_DENUMERATOR and the cursor at 8, it lands at 3.
            case CLOSE_DENUMERATOR:
                cursorPos--;
                while (((Input) inputs.get(cursorPos)).id != ID.CLOSE_NUMERATOR)
                    cursorPos--;
                skipped = true;
                break;
            // Just inside the denominator: a non-empty denominator moves the cursor two back, to
            // the end of the numerator; an empty one is checked for a whole empty group.
            case OPEN_DENUMERATOR:
                if (((Input) inputs.get(cursorPos)).id != ID.CLOSE_DENUMERATOR) {
                    cursorPos -= 2;
                    skipped = true;
                } else { // empty fraction
                    // check if case is 3/(...)
                    if (((Input) inputs.get(cursorPos - 3)).id == ID.OPEN_NUMERATOR) {
                        // With both parts empty, the four markers are removed and the cursor
                        // returns to where OPEN_NUMERATOR stood.
                        inputs.remove(cursorPos - 3);
                        inputs.remove(cursorPos - 3);
                        inputs.remove(cursorPos - 3);
                        inputs.remove(cursorPos - 3);
                        cursorPos -= 3;
                    } else {
                        cursorPos -= 2;
                    }
                    skipped = true;
                }
                break;
            // At the start of the numerator: an empty numerator with an empty denominator deletes
            // the whole group; an empty numerator with digits below jumps the cursor to the end of
            // the denominator; otherwise the cursor just steps back before the group.
            case OPEN_NUMERATOR: // 5/(...)
                if (((Input) inputs.get(cursorPos)).id == ID.CLOSE_NUMERATOR) {
                    // cursorPos + 2 exists because the group always has four markers.
                    if (((Input) inputs.get(cursorPos + 2)).id == ID.CLOSE_DENUMERATOR) {
                        // short formed fraction
                        inputs.remove(cursorPos - 1);
                        inputs.remove(cursorPos - 1);
                        inputs.remove(cursorPos - 1);
                        inputs.remove(cursorPos - 1);
                        cursorPos--;
                        skipped = true;
                        break;
                    }
                    // go to next cursor pos
                    while (((Input) inputs.get(cursorPos)).id != ID.CLOSE_DENUMERATOR) {
                        cursorPos++;
                    }
                    skipped = true;
                } else {
                    // Steps out before OPEN_NUMERATOR without deleting anything.
                    cursorPos--;
                    skipped = true;
                }
                break;
        }
        
        return skipped;
    }
    
    // Show goodbye message
    private void showGoodbye() {
        Toast.makeText(getContext(), getString(R .string
                .GOOD_BYE_MESSAGE), Toast.LENGTH_SHORT).show();
    }
    
    // insert a variable sign
    private void addVariable() {
        // Only in plot mode: it inserts the VARIABLE constant under the same placement rules as
        // onConstantClick.
        if (!plotMode) {
            return;
        }
        updateCurrentTypes();
        if (curType == ButtonType.PERCENTAGE
                || curType == ButtonType.CONST
                || curType == ButtonType.DOT
                || curType == ButtonType.FACTORIAL) // !
        {
            showError(R.string.CANT_ADD_VARIABLE);
            
            return;
        }
        // add a sign if necessary
        if (curType != ButtonType.SIGN && curType != ButtonType.DIGIT
                && curType != ButtonType.CLOSE
                ) {
            // After a digit or ")", no SIGN is added, so buildTokens multiplies implicitly and 2x
            // becomes 2 × x.
            inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        
        // Cursor ends after the variable.
        inputs.add(cursorPos++, new Input(ButtonType.CONST, ID.VARIABLE));
        
        // A digit following the variable gets a +1 SIGN in front, so it starts a new number
        // instead of continuing one.
        if (nextType == ButtonType.DIGIT) {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        
        refreshDisplay();
    }
    
    // Press equals to convert to another fraction
    private void checkFractionHint() {
        // Shows the hint only for a non-integer Ans; callers invoke it right after setting
        // lastAnswer, so it is not null here.
        if (!lastAnswer.equalTo(lastAnswer.floor())) {
            showError(R.string
                    .PressEqualsToConvertToFraction);
        }
    }
    
    // return true if display contains a numerator
    private boolean hasNumerator() {
        // Any fraction in the typed expression makes onEqualsClick try to show the result as a
        // fraction.
        for (Input in : (List<Input>) inputs) {
            if (in.id == ID.OPEN_NUMERATOR) {
                return true;
            }
        }
        return false;
    }
    
    // change fraction view
    private void convertFraction() {
        // Advances the result view on each equals press while the tag asks for it: decimal, then
        // fraction (mixed when |x| > 1), then improper, and from there a plain equals returns to
        // decimal. It runs only while a result is shown and Ans exists.
        Operands res;
        String curView;
        
        if (!showingResult || inputs.size() == 0) {
            return;
        }
        
        if (lastAnswer == null) {
            return;
        }
        
        // Tag "Improper" requests the improper form of the current fraction.
        curView = (String) equalsButton.getTag();
        boolean improperNeeded = false;
        if (curView != null && curView.equals("Improper")) {
            improperNeeded = true;
        }
        
        // switch back to decimal view if current view contains a fraction
        for (Input in : (List<Input>) inputs) {
            // A fraction is already shown: when the improper form is wanted the loop just stops;
            // otherwise the list is evaluated again through onEqualsClick as new input.
            if (in.id == ID.OPEN_NUMERATOR) {
                if (improperNeeded) {
                    break;
                }
                showingResult = false;
                onEqualsClick(null);
                return;
            }
        }
        
        // A null result, as for an integer Ans, leaves the view unchanged.
        res = toFraction(lastAnswer);
        if (res == null) {
            return;
        }
        
        // check improper fraction status
        if (improperNeeded) {
            // Folds the whole part into the numerator: -2.25 gives whole -2 and 1/4, so the
            // numerator becomes 1 + 2*4 = 9 and the whole part zero; negated keeps the result
            // -9/4.
            res.numerator = res.numerator.add(res.whole.abs().multiply
                    (res.denominator));
            res.whole=Decimal.ZERO;
        }
        
        addFraction(res.whole, res.numerator, res.denominator, true, res.negated);
        // The decimal value stays visible in the extra line while the fraction is shown.
        showExtra("= " + simplify(lastAnswer).toGroupedString(), true);
        
        // After a mixed view of a value above 1 or below -1 the button offers the improper form;
        // otherwise it returns to plain equals with an empty tag.
        if (!improperNeeded && (lastAnswer.greaterThan(Decimal.ONE) ||
                lastAnswer.lessThan(Decimal.ONE.negate()))) {
            
            if (orientation == Configuration.ORIENTATION_PORTRAIT) // Portrait
            {
                equalsButton.setText(R.string
                        .IMPROPER_FRACTION);
            } else { // Landscape
                equalsButton.setText(R.string
                        .VIEW_AS_FRAC);
            }
            equalsButton.setTag("Improper");
        } else {
            equalsButton.setText(R.string.EqualsButtonText);
            equalsButton.setTag("");
        }
    }
    
    // apply right operand for percentage
    private void applyPendingOp() {
        // Finishes a percentage sequence: applyCasioPercent left its result in lastAnswer and its
        // left operand in percentBase, and an operator was then typed. It combines the two
        // according to that operator; other operators leave zero.
        if (inputs == null || inputs.size() == 0 || percentBase == null) {
            return;
        }
        // Uses the last element of the list, where the operator was just typed, not the element at
        // cursorPos.
        Input op = ((Input)
                inputs.get(inputs.size() - 1));
        Decimal percentage = Decimal.ZERO;
        
        // For example after 200 + 10% (Ans 220, base 200), ADD gives 420, SUBTRACT 200 - 220 =
        // -20, MULTIPLY 44000 and DIVIDE 200/220.
        switch (op.id) {
            case ADD:
                percentage = lastAnswer.add(percentBase);
                break;
            case SUBTRACT:
                percentage = percentBase.subtract(lastAnswer);
                break;
            case DIVIDE:
                // A zero Ans gives 0 instead of a division.
                if (lastAnswer.equals(Decimal.ZERO)) {
                    percentage = Decimal.ZERO;
                } else {
                    percentage = percentBase.divide(lastAnswer);
                }
                
                break;
            case MULTIPLY:
                percentage = lastAnswer.multiply(percentBase);
        }
        
        // The operator is discarded without a history entry, the combined value replaces the list,
        // and percentState returns to idle.
        clearInputs(false);
        lastAnswer = percentage;
        showAnswer(percentage);
        cursorPos = inputs.size();
        
        refreshDisplay();
        percentState = 0;
    }
    
    // apply percentage in Casio style
    private void applyCasioPercent() {
        // Needs exactly three tokens: number, operator, number, as in 200 + 10. ADD gives 200 +
        // 200*10/100 = 220, SUBTRACT 180, MULTIPLY 200*10/100 = 20 and DIVIDE 200/10*100 = 2000;
        // other shapes show a message and change nothing.
        List tokens = new ArrayList();
        
        buildTokens(inputs.listIterator(), tokens);
        // A leading sign, brackets or a second operator all change the token count, so only the
        // plain two-operand form is accepted.
        if (tokens.size() != 3) {
            showMessage("This is casio percentege syntax");
            return;
        }
        
        Obj leftOp = (Obj) tokens.get(0);
        Obj op = (Obj) tokens.get(1);
        Obj rightOp = (Obj) tokens.get(2);
        Decimal percentage = Decimal.ZERO;
        
        if (leftOp.type != ID.NUMBER || rightOp.type != ID.NUMBER || op.type != ID.OPERATOR) {
            showMessage("This is casio percentege syntax");
            return;
        }
        // Any other operator, such as MOD, leaves the result at zero.
        switch (op.op) {
            case ADD:
                percentage = leftOp.value.add(leftOp.
                        value.multiply(rightOp.value.divide(leftOp.value.valueOf("100"))));
                break;
            case SUBTRACT:
                percentage = leftOp.value.subtract(leftOp.
                        value.multiply(rightOp.value.divide(leftOp.value.valueOf("100"))));
                break;
            case DIVIDE:
                percentage = leftOp.value.divide(rightOp
                        .value).multiply(leftOp.value.valueOf("100"));
                break;
            case MULTIPLY:
                percentage = leftOp.value.multiply(rightOp.
                        value.divide(leftOp.value.valueOf("100")));
        }
        
        lastAnswer = percentage;
        // The PERCENTAGE element is appended just before clearInputs(true) moves the list to
        // history, so the entry reads as "200 + 10%".
        inputs.add(cursorPos++, new Input(ButtonType.PERCENTAGE, ID.PERCENTAGE));
        clearInputs(true);
        
        showAnswer(percentage);
        showingResult = true;
        refreshDisplay();
        // State 1 together with percentBase lets a following operator move to state 2 (see
        // onBasicOperationClick); equals then runs applyPendingOp.
        percentState = 1;
        percentBase = leftOp.value;
    }
    
    public void hideAskFor() {
        setMsgBoxVisible(false);
    }

    /**
     * Counts calls in the persisted "askforCount" and shows the rating prompt at counts 10, 25,
     * 45, 70, 100, 150 and 200, then at each multiple of 100 beyond 200. The counter defaults to
     * 1, so the first call sees 1 and stores 2. Only portrait layouts with the box views show it.
     */
    public void maybeShowAskFor() {
        boolean frequentAsk;
        int[] askForSteps = {10, 25, 45, 70, 100, 150, 200};
        boolean stepFound;
        
        // The count is incremented on every call, even when the box ends up hidden.
        long count = prefs.getLong("askforCount",
                        1);
        logEvent("Current askfor count", String.valueOf(count));
        prefs.edit()
                .putLong("askforCount", count + 1)
                .apply();
        
        // The box is not shown in landscape.
        if (askForLayout == null || msgBox == null || msgBoxButton == null || orientation == Configuration.ORIENTATION_LANDSCAPE)
        // landscape
        {
            hideAskFor();
            return;
        }
        
        // Beyond 200, only multiples of 100 qualify: 300 shows the prompt and 250 hides the box.
        frequentAsk = count > 200 && count % 100 == 0;
        if (count > 200 && !frequentAsk) {
            hideAskFor();
            return;
        }
        
        // Counts up to 200 must hit one of the listed steps exactly.
        stepFound = false;
        for (int step : askForSteps) {
            if (count == step) {
                stepFound = true;
                break;
            }
        }
        
        // The display is set to its normal size only when the prompt was actually shown.
        if ((stepFound || frequentAsk) && showRatePrompt()) {
            setDisplaySize(true);
        } else {
            hideAskFor();
        }
    }
    
    /**
     * Wires the freshly inflated layout. Views are bound first because every later step uses them,
     * and orientation is read before the keypad and the Ans button are set up. Listeners are set
     * before restoreState, which relabels shift buttons, and the static lists and history store
     * are created before checkFirstRun clears history.
     */
    private void initView() {
        // Fields for views missing from the current layout become null.
        bindViews();
        
        // Read before anything that depends on portrait or landscape.
        orientation = getResources().getConfiguration().orientation;
        
        // The memory keypad appears only in portrait when casioStylePercentage is on.
        if (AppPreferences.casioStylePercentage && orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            showMemoryButtons();
        }
        
        displayExtra.setHorizontallyScrolling(true);
        displayExtra.setMovementMethod(new ScrollingMovementMethod());
        display.setOnCursorPositionChangeListener(this);
        
        // apply display size
        if (!prefs.getBoolean("displayNormalSize", true)) {
            // The frame starts at its normal weight, so only a saved double size needs a call.
            setDisplaySize(false);
        }
        
        memSaveToggled = false;
        
        // restoreState must come after this because cycleShiftPage relabels buttons that already
        // have listeners.
        setupListeners();
        restoreState();
        
        // Only the first initView in a process creates these; later ones keep the static state.
        if (inputs == null) {
            inputs = new ArrayList<Input>();
        }
        
        if (historyList == null) {
            historyList = new ArrayList<Expression>();
        }
        
        if (historyStore == null) {
            historyStore = new HistoryStore(prefs);
            historyStore.load();
        }
        
        // historyStore exists by now, which checkFirstRun needs.
        checkFirstRun();
        updateAnsButton();
        
        setupTableLayout();
        
        CursorMoveListener listener = new CursorMoveListener(this);
        cursorRightButton.setOnClickListener(listener);
        cursorLeftButton.setOnClickListener(listener);
        detectRtl();
        
        updateModeTitle();
        String str = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" :
                "landscape";
        Crashlytics.log("Orientation: " + str);
        
    }

    private void detectRtl() {
        // handle right to left layouts
        String language = Locale.getDefault()
                .getLanguage();
        // Hebrew appears under the legacy code "iw" that Locale reports, alongside Arabic "ar" and
        // Persian "fa".
        rtl = language.equals("iw") || language.equals("ar") || language.equals("fa");
    }
    
    /**
     * Reveals the Ans button once, in portrait, after the first answer exists.
     */
    private void showAnsIfNeeded() {
        if (!ansButtonVisible || lastAnswer == null) {
            return;
        }
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        Button ansButton = (Button) findView(R.id.buttonAns);
        ansButton.setVisibility(View.VISIBLE);
        ansButtonVisible = false;
    }
    
    // get theme & coloring defs from prefs
    private int applyTheme() {
        // Classic overrides this shift background; the other themes share it.
        shiftBg = R.drawable.watermelon_buttonshift2;
        
        switch (AppPreferences.theme) {
            case "Watermelon":
                themeIndex = 0;
                functionBg = R.drawable.watermelon_buttonfunction;
                equalsBg = R.drawable.watermelon_buttonequals;
                return R.layout.watermelon;
            case "Sky":
                themeIndex = 1;
                functionBg = R.drawable.sky_buttonfunction;
                equalsBg = R.drawable.sky_buttonequals;
                return R.layout.sky;
            
            case "Ice":
                themeIndex = 2;
                functionBg = R.drawable.ice_buttonfunction;
                equalsBg = R.drawable.ice_buttonequals;
                return R.layout.ice;
            case "Night":
                themeIndex = 3;
                functionBg = R.drawable.night_buttonfunction;
                equalsBg = R.drawable.night_buttonequals;
                return R.layout.night;
            case "Classic":
                themeIndex = 4;
                shiftBg = R.drawable.classic_buttonshift2;
                functionBg = R.drawable.classic_buttonfunction;
                equalsBg = R.drawable.classic_buttonequals;
                return R.layout.classic;
            // An unknown theme name falls back to the first layout without assigning themeIndex,
            // functionBg or equalsBg.
            default:
                return R.layout.watermelon;
        }
    }

    private void bindViews() {
        // All lookups go through rootView, so onCreateView must have inflated it first.
        displayFrame = (FrameLayout) findView(R.id.frameLayout);
        display = (DisplayEditor) findView(R.id.display);
        displayExtra = (TextView) findView(R.id.displayExtra);
        displaySizeButton = (ImageView) findView(R.id.buttonDisplaySize);
        msgBox = (TextView) findView(R.id.msgBox);
        msgBoxButton = (Button) findView(R.id.msgBoxButton);
        askForLayout = (LinearLayout) findView(R.id.askForLayout);
        equalsButton = (Button) findView(R.id.buttonEquals);
        cursorRightButton = (ImageView) findView(R.id.moveCursorRightButton);
        cursorLeftButton = (ImageView) findView(R.id.moveCursorLeftButton);
        memIndicator = (TextView) findView(R.id.memIndicator);
    }
    
    // update status bar color for API >=21
    private void applyStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        
        int color = 0;
        
        // Fixed status bar color for each themeIndex; any other index keeps 0.
        switch (themeIndex) {
            case 0:
                color = Color.parseColor("#0A837F");
                break;
            case 1:
                color = Color.parseColor("#b2cae1");
                break;
            case 2:
                color = Color.parseColor("#01a8c3");
                break;
            case 3:
                color = Color.parseColor("#313131");
                break;
            case 4:
                color = Color.parseColor("#000000");
                break;
        }
        
        // Runs from onCreate, where the fragment is attached, so getActivity() is available.
        getActivity().getWindow()
                .setStatusBarColor(color);
        
    }
    
    // post new colors
    private void postColors(final int base0, final int base1) {
        // BackgroundBlinker runs on a later pass of the current thread's looper rather than
        // inline.
        new Handler().post(new BackgroundBlinker(this, base0, base1
        ));
    }
    
    // Exit app with possible goodbye message
    void exitApp(View view) {
        // show random goodbye message,then exit
        maybeShowGoodbye();
        
        // The toast, if any, is queued before the activity finishes.
        getActivity().finish();
    }
    
    // Calculate and show result of expression
    private void showResult(Decimal result) {
        // A null result shows MATH_ERROR in the display and keeps the inputs.
        if (result == null) {
            setDisplayContent(getString(R.string
                    .MATH_ERROR));
            return;
        }
        
        // Replaces the list, without a history entry, by the result digits; insertNumber also
        // rounds them and updates Ans when it is set.
        clearInputs(false);
        showAnswer(result);
        refreshDisplay();
    }
    
    // open graph fragment
    private void openSavedFragment() {
        // Serializes the Input list with Java serialization, turns the bytes into a string and
        // passes it to GraphFragment with Ans and M as doubles, then adds the graph on top with a
        // back-stack entry. Any failure, including an element that cannot be serialized, is caught
        // and printed, and nothing opens.
        Fragment fragment;
        FragmentTransaction trans;
        ObjectOutput out;
        ArrayList list;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        try {
            list = new ArrayList();
            buildTokens(inputs.listIterator(), list);
            out = new ObjectOutputStream(bos);
            out.writeObject(inputs);
            out.close();
            
            // ISO-8859-1 maps each byte 0-255 to one char, so the string can be turned back into
            // the same bytes.
            String bufStr = bos.toString("ISO-8859-1");
            double anVal = 0, memVal = 0;
            try {
                // A null or unparsable memory or Ans simply stays 0.
                memVal = Double.parseDouble(memory.toString());
            } catch (Exception e) {
            }
            try {
                anVal = Double.parseDouble(lastAnswer.toString());
            } catch (Exception e) {
            }
            fragment = GraphFragment.newInstance(bufStr, anVal, memVal);
            
            // Added over the calculator rather than replacing it, so the back key returns to it.
            trans = getFragmentManager()
                    .beginTransaction();
            trans.add(R.id.fragment_container, fragment);
            trans.addToBackStack(null);
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // apply changes to display
    private void refreshDisplay() {
        // Some paths step the cursor below 0, which would be out of range for the display.
        if (cursorPos < 0) {
            cursorPos = 0;
        }
        display.setCursorPower(false);
        display.setInputs(inputs, cursorPos,
                showingResult, false);
        
        // A result is shown from its start rather than from wherever the editor was scrolled.
        if (showingResult) {
            display.resetScroll();
        }
    }
    
    // add scientific values ( x * 10 ^ y )
    private void appendScientific() {
        // Appends "× +10 ^ +" at the end of the list for an exponent, so 1.5e7 becomes 1.5 × 10 ^
        // 7; the exponent digits follow the trailing SIGN.
        inputs.add(new Input(ButtonType.OP, ID.MULTIPLY));
        inputs.add(new Input(ButtonType.SIGN, ID.SIGN, 1));
        inputs.add(new Input(ButtonType.DIGIT, ID.DIGIT_1));
        inputs.add(new Input(ButtonType.DIGIT, ID.DIGIT_0));
        inputs.add(new Input(ButtonType.POWER, ID.POWER));
        inputs.add(new Input(ButtonType.SIGN, ID.SIGN, 1));
        // Six elements were appended, so the cursor moves six places to stay at the end; this is
        // right only when insertNumber is writing at the end.
        cursorPos += 6;
    }
    
    // restore color of MRC button
    private void resetMrcColor() {
        // Undoes only the MRC highlight from onMemoryRecallOrClearClick. Clearing memSaveToggled makes the
        // next MRC press recall memory instead of clearing it.
        if (!memSaveToggled) {
            return;
        }
        memSaveToggled = false;
        // The MRC button exists only on the memory keypad, hence the null check.
        Button btn = (Button) findView(R.id.buttonMRC);
        if (btn != null) {
            btn.setTextColor(defaultTextColors);
            btn.setBackgroundResource(functionBg);
        }
    }
    
    private String formatValue(Decimal value) {
        return value.toString();
    }
    
    /* CLICK HANDLERS */
    
    // Add a fraction at cursor position
    void onFractionClick(View v) {
        // Inserts an empty fraction group and puts the cursor inside its numerator. It is refused
        // after ")", a percentage or a dot, and inside a number that already has a dot.
        updateCurrentTypes();
        if (curType == ButtonType.CLOSE
                || curType == ButtonType.PERCENTAGE
                || curType == ButtonType.DOT || hasDotNear(cursorPos)) {
            showError(R.string
                    .CANT_ADD_FRACTION);
            return;
        }
        // reset equals button state
        resetEqualsState(true);
        
        // if last input is 0 then remove it
        if (inputs.size() > 0
                && curType == ButtonType.DIGIT
                && parseNumberAt(cursorPos) == 0) {
            // A lone zero before the cursor is removed together with its SIGN, so "0" followed by
            // the fraction key gives just the fraction.
            inputs.remove(--cursorPos);
            inputs.remove(--cursorPos);
        }
        
        // Four markers go in and the cursor ends after them; moving it back three places lands
        // just after OPEN_NUMERATOR.
        inputs.add(cursorPos++, new Input(ButtonType.OPEN, ID.OPEN_NUMERATOR));
        inputs.add(cursorPos++, new Input(ButtonType.CLOSE, ID.CLOSE_NUMERATOR));
        inputs.add(cursorPos++, new Input(ButtonType.OPEN, ID.OPEN_DENUMERATOR));
        inputs.add(cursorPos++, new Input(ButtonType.CLOSE, ID.CLOSE_DENUMERATOR));
        
        // Directly after a "(" with no ")" following, a CLOSE_P is added after the group and the
        // counter drops, so the bracket closes around the fraction.
        if (curType == ButtonType.OPEN && nextType != ButtonType.CLOSE) // (|
        {
            inputs.add(cursorPos, new Input(ButtonType.CLOSE, ID.CLOSE_P));
            openParenCount--;
        }
        // The cursor lands inside the numerator, ready for digits.
        cursorPos -= 3;
        refreshDisplay();
        
    }

    
    // returns true if a package name has been found inside installed packages on the device
    private boolean isAppInstalled(String packageName) {
        // A null context gives a NullPointerException here, which is treated as not installed.
        List<ApplicationInfo> apps;
        try {
            apps = getContext().getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (NullPointerException e) {
            return false;
        }
        for (ApplicationInfo app : apps) {
            if (packageName.equals(app.packageName)) {
                return true;
            }
        }
        return false;
    }
    
    // round away tiny errors (below 1e-11)
    private Decimal simplify(Decimal d) {
        
        // Snaps values within 1e-11 of an integer: 2.999999999999 becomes 3 through ceil, and
        // 4.000000000001 becomes 4 through floor.
        Decimal decimals = d.valueOf("0.00000000001");
        
        if (d.subtract(d.ceil())
                .abs()
                .lessThan(decimals)) {
            d = d.ceil();
        } else if (d.subtract(d.floor())
                .abs()
                .lessThan(decimals)) {
            d = d.floor();
        } else if (d.subtract
                (d.closestSquareRoot(d.multiply(decimals)
                        .divide(decimals))).abs().lessThan(decimals)) {
            d = d.multiply(decimals)
                    .divide(decimals);
        }
        return d;
        
    }
    
    // add a parenthesis ( or )
    void onBracketClick(View view) {
        // Open and close brackets share this handler; the view id chooses between them.
        updateCurrentTypes();
        // Opening is refused after a percentage, dot, constant or factorial, and after ")" unless
        // closeAllowed.
        if (view.getId() == R.id.buttonOpenBracket) {
            if (curType == ButtonType.PERCENTAGE // restrict illegal cases
                    || curType == ButtonType.DOT || curType == ButtonType.CONST
                    || (curType == ButtonType.CLOSE && !closeAllowed)
                    || curType == ButtonType.FACTORIAL) { // !
                showError(R.string
                        .CANT_OPEN_PARENTHESES);
                return;
            } else if (curType == ButtonType.DIGIT) {
                // handle y^x^2 ^(3)
                if (!showingResult) {
                    // Finds the digit just before the cursor and checks the element two places
                    // before it. If that is POWER, as in x ^ +2 with a one-digit exponent, the
                    // bracket is refused; a longer exponent passes.
                    int i;
                    for (i = cursorPos - 1; i >= 0; i--) {
                        if (((Input) inputs.get(i)).type
                                == ButtonType.DIGIT) {
                            i--;
                            break;
                        }
                    }
                    if (i > 0
                            && ((Input) inputs.get(i - 1)).type == ButtonType.POWER) {
                        showError(R.string
                                .CANT_OPEN_PARENTHESES);
                        return;
                    }
                }
            }
            resetEqualsState(true);
            // With closeAllowed, ")(" becomes ") × (".
            if (curType == ButtonType.CLOSE) {
                inputs.add(cursorPos++, new Input(ButtonType.OP, ID.MULTIPLY));
            }
            
            // After a sign or a digit the bracket gets no SIGN of its own; after a digit,
            // buildTokens then multiplies implicitly, so 2( gives 2 × (.
            if (curType != ButtonType.SIGN
                    && curType != ButtonType.DIGIT) {
                inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                        1));
            }
            
            inputs.add(cursorPos++, new Input(ButtonType.OPEN, ID.OPEN_P));
            // Inside a fraction the bracket is closed at once and never counted; elsewhere it adds
            // to openParenCount.
            if (isInsideParentheses()) {
                inputs.add(cursorPos, new Input(ButtonType.CLOSE, ID.CLOSE_P));
            } else {
                openParenCount++;
            }
        } else // Close bracket
        {
            // Closing needs an open bracket, a non-empty inside, and a value-ending element before
            // the cursor.
            if (openParenCount < 1) {
                showError(R
                        .string.CANT_CLOSE_NO_OPEN_PARENTHESESS);
                return;
            } else if (curType == ButtonType.OPEN) {
                showError(R.string
                        .CANT_CLOSE_PARENTHESES_AFTER_OPEN);
                return;
            }
            if (curType != ButtonType.PERCENTAGE && curType != ButtonType.DIGIT
                && curType != ButtonType.CONST && curType != ButtonType.CLOSE
                    && curType != ButtonType.FACTORIAL) {
                showError(R.string
                        .CANT_CLOSE_PARENTHESES);
                return;
            }
            
            resetEqualsState(true);
            // Each close matches one counted open.
            inputs.add(cursorPos++, new Input(ButtonType.CLOSE, ID.CLOSE_P));
            openParenCount--;
        }
        
        // A digit after the new bracket gets its own +1 SIGN, so it starts a separate number.
        if (nextType == ButtonType.DIGIT) {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        
        refreshDisplay();
    }
    
    // show a message in the extra display line
    private void showMessage(String msg) {
        showExtra(msg, false);
    }
    
    // parse a double string
    private double parseNumber(String numStr) {
        return Double.parseDouble(numStr);
    }
    
    void onDotClick(View view) {
        // After a digit or dot it goes straight to the duplicate-dot check. After a percentage,
        // factorial, constant or ")" it is refused. In any other position a number is started with
        // a leading zero.
        updateCurrentTypes();
        // Empty branch: digits and dots fall through to the hasDotNear check below, which also
        // catches a second dot typed right after one.
        if (curType == ButtonType.DIGIT || curType == ButtonType.DOT) {// dot
        } else if (curType == ButtonType.PERCENTAGE
                || curType == ButtonType.FACTORIAL
                || curType == ButtonType.CONST
                || curType == ButtonType.CLOSE
        ) {
            showError(R.string
                    .CANT_ADD_DOT);
            return;
        } else {
            // Refused when a dot already follows, or when the number after the cursor already
            // holds one.
            if (nextType == ButtonType.DOT) {
                showError(R.string
                        .CANT_ADD_DOT);
                return;
            }
            if ((nextType == ButtonType.DIGIT || nextType ==
                    ButtonType.SIGN) && hasDotNear(cursorPos)) {
                showError(R.string
                        .CANT_ADD_DOT);
                return;
            }
            // add zero if empty
            onDigitClick(findView(R.id.button0));
            // When the cursor stood before an existing positive number, onDigitClick has already
            // written "0." into it, so "+5" becomes "+0.5" and nothing more is needed.
            updateCurrentTypes();
            if (curType == ButtonType.DOT) {
                return;
            }
        }
        // Counting runs over the digits around the cursor, so a second dot in one number is
        // refused.
        if (hasDotNear(cursorPos)) { // there is already a
            // dot
            showError(R.string
                    .CANT_ADD_ANOTHER_DOT);
            return;
        }
        
        // A dot keeps a shown result and continues it, so result 12 followed by "." gives 12.
        resetEqualsState(false);
        
        inputs.add(cursorPos++, new Input(ButtonType.DOT, ID.DOT));
        refreshDisplay();
    }
    
    private void showAnswer(Decimal ans) {
        insertNumber(ans, true);
    }
    
    void onFunctionClick(View view) {
        updateCurrentTypes();
        // While editing, a function may only start an operand. While a result is shown any
        // position is accepted, because resetEqualsState(true) clears the list first.
        if (!showingResult) {
            if (curType == ButtonType.DOT
                    || curType == ButtonType.PERCENTAGE
                    || curType == ButtonType.CLOSE
                    || curType == ButtonType.DIGIT
                    || curType == ButtonType.FACTORIAL
                    || curType == ButtonType.CONST) {
                showError(R.string
                        .CANT_ADD_FUNCTION);
                return;
            }
        }
        resetEqualsState(true);
        
        // The function's id comes from the pressed view's current id, which cycleShiftPage may
        // have changed.
        ID id = idForButton(view.getId());
        inputs.add(cursorPos++, new Input(ButtonType.FUNC, id));
        refreshDisplay();
    }

    private void setDisplayContent(String str) {
        display.setContent(str);
        display.resetScroll();
    }

    void onOptions(View view) {
        try {
            
            // Opens settings over the calculator. The IllegalStateException that FragmentManager
            // throws for a commit after the state is saved is swallowed.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.fragment_container, SettingsFragment.newInstance(!isTrialExpired()),
                            "tag")
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalStateException e) {
        }
    }
    
    View findView(int id) {
        // Valid only after onCreateView has set rootView.
        return rootView.findViewById(id);
    }
    
    void openHistoryDialog(View view) {
        new HistoryDialogFragment().show(getFragmentManager
                (), "History");
    }
    
    void setMsgBoxVisible(boolean visible) {
        if (!visible) {
            askForLayout.setVisibility(View.GONE);
        } else {
            askForLayout.setVisibility(View.VISIBLE);
        }
    }
    
    void onDigitClick(View view) {
        // Refused after a percentage, factorial, constant or ")". Otherwise the digit extends the
        // current number, replaces a leading zero, or starts a new number.
        updateCurrentTypes();
        if (curType != ButtonType.PERCENTAGE
                && curType != ButtonType.FACTORIAL
                && curType != ButtonType.CONST
                && curType != ButtonType.CLOSE
                ) {
            int id = view.getId();
            double number;
            
            // special case : remove 0 when it is first digit
            if (inputs.size() > 0 && curType == ButtonType.DIGIT) {
                // Leading-zero rule: "0" followed by 5 gives "5", and with the cursor between 0
                // and a dot, "0|.5" followed by 3 gives "3.5"; the digit replaces the zero in
                // place.
                number = parseNumberAt(cursorPos);
                if ((nextType == ButtonType.DOT
                        && (int)
                        number == 0) ||
                        (number == 0 && !hasDotNear(cursorPos))) {
                    resetEqualsState(false);
                    // replace current digit by the new one
                    ((Input) inputs.listIterator(cursorPos)
                            .previous()).id = idForButton(id);
                    refreshDisplay();
                    return;
                }
                
            }
            
            // A zero typed just before a positive number without a dot turns it into a decimal:
            // "+5" becomes "+0.5". In that position any other zero does nothing.
            if (curType != ButtonType.DIGIT && nextType == ButtonType.SIGN
                    && view.getId() == R.id.button0) { // .0
                Input sign = (Input) inputs.get(cursorPos);
                if (sign.data == 1 && !hasDotNear(cursorPos)) {
                    cursorPos++;
                    inputs.add(cursorPos++, new
                            Input(ButtonType.DIGIT,
                            ID.DIGIT_0));
                    inputs.add(cursorPos++, new Input(ButtonType.DOT, ID.DOT));
                    refreshDisplay();
                }
                return;
            }
            
            // A new digit clears a shown result, so typing starts a new expression.
            resetEqualsState(true);
            
            // prepend sign if necessary
            if (curType != ButtonType.DIGIT && curType != ButtonType.DOT
                    && curType != ButtonType.SIGN) {
                // Outside a number, a +1 SIGN is added, or an existing SIGN that starts the
                // following number is stepped over, so 3 before "+5" gives "+35".
                if (nextType != ButtonType.SIGN) {
                    inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                            1));
                } else {
                    cursorPos++;
                }
            }
            
            // insert now
            inputs.add(cursorPos++, new Input(ButtonType.DIGIT, idForButton(id)));
            
            refreshDisplay();
        } else {
            showError(R.string
                    .CANT_ADD_DIGIT);
        }
    }
    
    // clears user inputs
    private void clearInputs(boolean addToHistory) {
        // The cursor and cached types are reset; openParenCount and showingResult are left for
        // callers to reset.
        cursorPos = 0;
        
        curType = ButtonType.NONE;
        nextType = ButtonType.NONE;
        String lastAnsStr = null;
        if (lastAnswer != null) {
            lastAnsStr = lastAnswer.toGroupedString();
        }
        // With history, the list and the Ans text go to historyStore and a new list takes over;
        // otherwise the list is emptied in place.
        if (addToHistory) {
            historyStore.addEntry(inputs, null, lastAnsStr
            );
            inputs = new ArrayList<Input>();
        } else {
            inputs.clear();
        }
    }
    
    // return true if a DOT type exists near cursor position ( to avoid adding more than one dot)
    private boolean hasDotNear(int pos) {
        Input item;
        ListIterator iter;
        
        // test forward
        iter = inputs.listIterator(pos);
        // The forward scan passes signs as well as digits, so a cursor just before "+1.5" still
        // finds the dot; the backward scan stops at the number's SIGN.
        while (iter.hasNext()) {
            item = (Input) iter.next();
            if (item.type == ButtonType.DOT) {
                return true;
            } else
                if (item.type != ButtonType.DIGIT
                        && item.type != ButtonType.SIGN) {
                    break;
                }
        }
        
        // test backwards
        iter = inputs.listIterator(pos);
        // Any element other than a digit ends the backward scan.
        while (iter.hasPrevious()) {
            item = (Input) iter.previous();
            if (item.type == ButtonType.DOT) {
                return true;
            }
            if (item.type != ButtonType.DIGIT) {
                break;
            }
        }
        return false;
    }
    
    private ButtonType getTypeAt(int pos) {
        // Positions outside the list give NONE, so callers may pass -1 or inputs.size().
        if (pos < 0) {
            return ButtonType.NONE;
        }
        if (pos > inputs.size() - 1) {
            return
                    ButtonType.NONE;
        }
        return ((Input) inputs.get(pos)).type;
    }
    
    void onFactorialClick(View view) {
        updateCurrentTypes();
        // Factorial needs a non-negative integer before the cursor: "5!" is allowed, while "2.5!"
        // and "-3!" are refused.
        if (curType != ButtonType.DIGIT || hasDotNear(cursorPos) || parseNumberAt(cursorPos) < 0) {
            showError(R.string
                    .CANT_ADD_FACTORIAL);
            return;
        }
        
        // The shown result is kept, so result 5 followed by ! gives 5!.
        resetEqualsState(false);
        
        inputs.add(cursorPos++, new Input(ButtonType.FACTORIAL, ID.FACTORIAL)); // !
        refreshDisplay();
    }
    
    private boolean resetEqualsState(boolean clearIfShowingResult) {
        // Called at the start of most edits, and returns whether it cleared the list. It ends any
        // percentage sequence, removes the MRC highlight and restores the equals button, which
        // ends fraction cycling. A shown result is cleared when clearIfShowingResult is true;
        // otherwise it becomes editable input.
        boolean cleared = false;
        if (percentState > 0) {
            percentState = 0;
        }
        // reset mrc button color
        resetMrcColor();
        // reset equals button text
        equalsButton.setText(R.string
                .EqualsButtonText);
        equalsButton.setTag("");
        
        // Either way the list no longer counts as a result afterwards.
        if (showingResult) {
            if (clearIfShowingResult) {
                clearInputs(false);
                cleared = true;
            }
            showingResult = false;
        }
        
        return cleared;
    }
    
    // delete the dot, if present, near cursor
    private void removeDot(int pos) {
        Input item;
        ListIterator iter;
        
        // test forward
        iter = inputs.listIterator(pos);
        // Scans like hasDotNear and removes the first dot found, forward first, then backward.
        forceEvaluate = true; // in case display is emptied
        while (iter.hasNext()) {
            item = (Input) iter.next();
            if (item.type == ButtonType.DOT) {
                iter.remove();
                return;
            } else if (item.type != ButtonType.DIGIT && item.type != ButtonType.SIGN) {
                break;
            }
        }
        
        // test backwards
        iter = inputs.listIterator(pos);
        // The backward scan stops at any non-digit, including the number's SIGN.
        while (iter.hasPrevious()) {
            item = (Input) iter.previous();
            if (item.type == ButtonType.DOT) {
                iter.remove();
                return;
            } else if (item.type != ButtonType.DIGIT) {
                break;
            }
        }
        
    }
    
    // handle backspace
    void onBackspace(View view) {
        // Deletes the element before the cursor and then repairs the list. Bracket counts are
        // adjusted, fraction markers go through skipFraction, and SIGN elements left without
        // digits are removed or merged.
        resetEqualsState(false);
        if (inputs.isEmpty()) {
            return;
        }
        if (cursorPos <= 0) {
            return;
        }
        
        updateCurrentTypes();
        // Markers and brackets around the cursor go to skipFraction first; if it handles them,
        // nothing is deleted.
        if (curType == ButtonType.OPEN || curType == ButtonType.NONE
                || nextType == ButtonType.CLOSE
                || curType == ButtonType.CLOSE) {
            if (skipFraction()) {
                refreshDisplay();
                return;
            }
        }
        
        // Captured before the removal shifts the indices.
        ButtonType prevType = getTypeAt(cursorPos - 2);
        
        // Deleting "(" or ")" moves openParenCount back in step.
        if (curType == ButtonType.OPEN && ((Input) inputs.get(cursorPos -
                1)).id == ID.OPEN_P) {
            openParenCount--;
        }
        if (curType == ButtonType.CLOSE && ((Input) inputs.get(cursorPos -
                1)).id == ID.CLOSE_P) {
            openParenCount++;
        }
        // Deleting an operator between two dotted numbers would merge them into one number with
        // two dots, so the right number's dot goes first: "1.5 + 2.5" becomes 1.525.
        if (curType == ButtonType.OP && nextType == ButtonType.SIGN && hasDotNear(cursorPos) &&
                hasDotNear(cursorPos - 1)) {
            removeDot(cursorPos);
        }
        
        // remove now
        inputs.remove(--cursorPos);
        // If a +1 SIGN now stands before the cursor and a digit follows, the cursor steps before
        // the sign so the next digit joins that number; otherwise the bare sign is removed too,
        // along with a POWER that lost its base.
        if (prevType == ButtonType.SIGN && ((Input) inputs.get(cursorPos - 1)).data == 1) {
            if (nextType == ButtonType.DIGIT) {
                cursorPos--;
            } else {
                inputs.remove(--cursorPos);
                if (nextType == ButtonType.POWER) {
                    inputs.remove(cursorPos);
                }
            }
        } else if (prevType == ButtonType.DIGIT && nextType == ButtonType.SIGN) {
            // A digit before and a SIGN after means two numbers now touch, so the SIGN is removed
            // and they merge: deleting × in "12 × +3" gives 123.
            inputs.remove(cursorPos); // sign followed by sign
        }
        
        refreshDisplay();
    }
    
    // looks for a '+' or '-' before cursor position
    private Input findSignBefore(int pos) {
        Input op;
        // Returns the nearest SIGN before pos at any distance, or null if there is none.
        ListIterator iter = inputs.listIterator(pos);
        while (iter.hasPrevious()) {
            op = (Input) iter.previous();
            if (op.type == ButtonType.SIGN) {
                return op;
            }
        }
        return null;
    }
    
    // change sign for digit or opening parenthesis
    void onSignClick(View view) {
        // Toggles the sign of the number or bracket at the cursor, or inserts a minus to start a
        // negative operand.
        updateCurrentTypes();
        
        if (curType == ButtonType.FACTORIAL) { //!
            showError(R.string
                    .CANT_CHANGE_SIGN);
            return;
        }
        // A number starting right after the cursor has its SIGN flipped.
        if (nextType == ButtonType.SIGN) {
            Input op = (Input) inputs.get(cursorPos);
            op.data *= -1;
            refreshDisplay();
            return;
        }
        Input op;
        // After ")" the SIGN in front of the matching "(" is flipped, so "(3)" becomes "-(3)".
        if (curType == ButtonType.CLOSE) // ()
        {
            op = findMatchingOpen(cursorPos);
            if (op == null) {
                return;
            }
            op.data *= -1;
            refreshDisplay();
            return;
        }
        
        // Inside or after a number or constant the nearest preceding SIGN is flipped.
        if (curType == ButtonType.PERCENTAGE || curType == ButtonType.DIGIT
                || curType == ButtonType.CONST
                || curType == ButtonType.DOT
                || curType == ButtonType.SIGN) {
            op = findSignBefore(cursorPos);
            if (op == null) {
                return;
            }
            
            // A bare minus with nothing after it, at the end or before ")", is deleted through
            // onBackspace instead of being set to plus.
            if (op.data == -1) {
                if ((nextType == ButtonType.NONE || nextType == ButtonType.CLOSE)
&&
                        curType
                                == ButtonType.SIGN) {
                    onBackspace(null);
                    return;
                }
            }
            op.data *= -1;
            refreshDisplay();
            return;
        }
        // After an operator, an open bracket or at the start, a -1 SIGN is inserted; onDigitClick
        // adds no SIGN after it, so the next digit joins it.
        inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN, -1));
        
        refreshDisplay();
    }
    
    // finds the sign in front of the parenthesis that is closed before pos
    private Input findMatchingOpen(int pos) {
        Input curElem;
        // Starting at -1 makes the ")" just before pos count as 0. Each further ")" raises the
        // count and each "(" met with a positive count lowers it. Fraction markers count as
        // brackets too.
        int nesting = -1;
        
        ListIterator iter = inputs.listIterator(pos);
        while (iter.hasPrevious()) {
            curElem = (Input) iter.previous();
            if (curElem.type == ButtonType.CLOSE) {
                nesting++;
            }
            if (curElem.type == ButtonType.OPEN) {
                // An inner "(" only closes an inner ")" and the search continues.
                if (nesting > 0) {
                    nesting--;
                    continue;
                }
                // onBracketClick puts a SIGN or a digit before every "(", so an element exists
                // here.
                Input sign = (Input) iter.previous();
                if (sign.type != ButtonType.SIGN) {
                    // skip back to a sign that does not belong to an exponent
                    do {
                        // After a digit, the search goes back to a SIGN that does not follow a
                        // POWER, which is the sign of the number before the bracket. At the start
                        // of the list the last element read is returned.
                        if (!iter.hasPrevious()) {
                            return sign;
                        }
                        sign = (Input) iter.previous();
                    } while (sign.type != ButtonType.SIGN || iter.hasPrevious()
                            && ((Input) inputs.get(iter.previousIndex())).type == ButtonType.POWER);
                }
                return sign;
            }
        }
        return null;
    }
    
    // Add a simple operator (+ - / * ^) at cursorPos, replacing previous one if any.
    void onBasicOperationClick(View view) {
        // Adds an operator at the cursor, replacing one directly before it.
        updateCurrentTypes();
        
        // Refused at the start, after "(", a dot, a function or a bare sign, as in "5 × -".
        if (curType == ButtonType.OPEN || curType == ButtonType.NONE
                || curType == ButtonType.DOT
                || curType == ButtonType.FUNC
                || curType == ButtonType.SIGN // 5*-
                ) {
            showError(R.string
                    .CANT_ADD_OPERATOR);
            return;
        }
        // "5 +" followed by × becomes "5 ×".
        if (curType == ButtonType.OP) {
            if (inputs == null) {
                return;
            }
            inputs.set(cursorPos - 1, new Input(ButtonType.OP, idForButton(view.getId())));
            refreshDisplay();
            return;
        }
        
        // A dangling ^ is deleted first, so the new operator takes its place.
        if (curType == ButtonType.POWER) {
            onBackspace(null);
        }
        
        // resetEqualsState sets percentState to 0, so a state of 1 from applyCasioPercent is saved
        // and raised to 2. That lets the next equals run applyPendingOp, and the shown result is
        // kept as the left operand.
        boolean mrcSavedBefore = percentState == 1;
        
        resetEqualsState(false);
        if (mrcSavedBefore) {
            percentState = 2;
        }
        
        inputs.add(cursorPos++, new Input(ButtonType.OP, idForButton(view.getId())));
        
        // A digit after the new operator gets its own +1 SIGN.
        if (nextType == ButtonType.DIGIT) {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        
        refreshDisplay();
    }
    
    // parses a number at specified cursor position and returns its value
    private double parseNumberAt(int pos) {
        // Moves forward to the end of the number, then collects digits and dots backward. The
        // element that stops the backward scan is the number's SIGN, and a -1 adds a minus, so
        // SIGN(-1), 1, ., 5 reads as -1.5. Callers use it only with a digit before pos; an empty
        // run would make Double.parseDouble throw.
        ListIterator iter = inputs.listIterator(pos);
        StringBuilder buf = new StringBuilder();
        Input curInput = null;
        
        // move to the end of the number
        while (iter.hasNext()) {
            // Stops one element past the last digit, then steps back so the backward scan starts
            // on the final digit.
            curInput = (Input) iter.next();
            if (curInput.type != ButtonType.DIGIT
                    && curInput.type != ButtonType.DOT) {
                curInput = (Input) iter.previous();
                break;
            }
        }
        
        // traverse backwards and build string buffer
        while (iter.hasPrevious()) {
            // Digits are inserted at the front, so the string is rebuilt in reading order.
            curInput = (Input) iter.previous();
            if (curInput.type != ButtonType.DIGIT && curInput.type != ButtonType.DOT) {
                break;
            }
            buf.insert(0, curInput.id.str());
        }
        if (curInput.data == -1) {
            buf.insert(0, "-");
        }
        
        return parseNumber(buf.toString());
    }
    
    // handle M+ and M-
    void onMemoryPlusMinusClick(View view) {
        Decimal result;
        
        // Evaluates the whole expression and adds it to memory (M+) or subtracts it (M-), then
        // shows the value as a result and sets the "M" indicator.
        int id = view.getId();
        
        if (inputs.size() == 0) {
            showError(R.string
                    .CANT_MODIFY_EMPTY_MEM);
            return;
        }
        // Evaluation needs balanced brackets.
        if (openParenCount != 0) {
            showError(R.string
                    .CANT_SET_MEM_OPEN_PARENTHESES);
            return;
        }
        List<Obj> out = new ArrayList<Obj>();
        buildTokens(inputs.listIterator(), out);
        try {
            result = evaluate(out);
        } catch (Exception e) {
            showError(R.string
                    .EXPRESSION_ERROR_MEM_NOT_SET);
            return;
        }
        
        if (result == null) {
            showError(R.string
                    .EXPRESSION_ERROR_MEM_NOT_SET);
            return;
        }
        
        // An empty register counts as zero for M+ and M-.
        if (memory == null) {
            memory = Decimal.ZERO;
        }
        
        resetMrcColor();
        
        switch (id) {
            
            case R.id.buttonMemMinus:
                memory = memory.subtract(result);
                break;
            
            case R.id.buttonMemPlus:
                memory = memory.add(result);
                break;
        
    }
        
        // Set before showResult so that the written value is displayed as a result.
        showingResult = true;
        
        showResult(result);
        memIndicator.setText("M"); // M
    }
    
    // show a string resource as message
    private void showError(int resId) {
        showMessage(getString(resId));
    }
    
    // handle MRC button click
    void onMemoryRecallOrClearClick(View view) {
        // Two-press MRC: the first press recalls memory and highlights the button, and a second
        // consecutive press clears memory and shows 0. Any edit that calls resetEqualsState
        // removes the highlight and breaks the pair.
        Button mr
                = (Button) view;
        
        // Second press: memory becomes zero and the list is rebuilt as +0 through setValue.
        if (memSaveToggled) {
            memory = Decimal.ZERO;
            clearInputs(false);
            setValue(0);
            refreshDisplay();
            mr.setBackgroundResource(functionBg);
            mr.setTextColor(defaultTextColors);
            
            memIndicator.setText("");
            memSaveToggled = !memSaveToggled;
            return;
        }
        
        // An empty register is recalled as zero.
        if (memory == null) {
            memory = Decimal.ZERO;
        }
        
        // remember the default text colors
        if (defaultTextColors == null) {
            // Captured before the first highlight so it holds the unhighlighted colors.
            defaultTextColors = mr.getTextColors();
        }
        
        // A recall replaces a shown result. While editing, memory may only start an operand, not
        // follow a value.
        if (showingResult) {
            clearInputs(false);
        } else {
            updateCurrentTypes();
            if (curType == ButtonType.DIGIT
                    || curType == ButtonType.PERCENTAGE
                    || curType == ButtonType.CONST
                    || curType == ButtonType.DOT
                    || curType == ButtonType.FACTORIAL) {
                showError(R.string
                        .CANT_ADD_CONSTANT);
                return;
            }
        }
        
        mr.setBackgroundResource(shiftBg);
        mr.setTextColor(Color.WHITE);
        
        // insertNumber with true also rounds the value and, when lastAnswer is set, replaces Ans
        // with it.
        insertNumber(memory, true);
        refreshDisplay();
        
        // Arms the next consecutive press to clear.
        memSaveToggled = !memSaveToggled;
    }
    
    void onMemoryActionClick(View view) {
        // ClearMem empties the register unless the expression uses M. Any other id stores the
        // expression's value, and ids other than SetMem also need a non-empty register.
        int id = view.getId();
        
        // clear memory ?
        if (id == R.id.buttonClearMem) {
            // Clearing while M appears in the expression would leave buildTokens without a value,
            // so it is refused.
            boolean used = false;
            for (Input in : (List<Input>) inputs) {
                if (in.id == ID.MEMORY) {
                    used = true;
                    showError(R.string
                            .CANT_CLEAR_MEM_WHILE_IN_USE);
                    break;
                }
            }
            
            if (!used) {
                memory = null;
                showError(R.string
                        .MEMORY_CLEARED);
            }
            
            return;
        }
        
        // No value is stored while plot mode is on.
        if (plotMode) {
            showError(R.string
                    .EXPRESSION_ERROR_MEM_NOT_SET);
            return;
        }
        
        if (inputs.size() == 0) {
            showError(R.string
                    .CANT_MODIFY_EMPTY_MEM);
            return;
        }
        
        // avoid evaluation if there are open parentheses
        if (openParenCount != 0) {
            showError(R.string
                    .CANT_SET_MEM_OPEN_PARENTHESES);
            return;
        }
        
        // Only SetMem may write to an empty register.
        if (id != R.id.buttonSetMem
                && memory == null) {
            showError(R.string
                    .MEM_EMPTY);
            return;
        }
        
        List<Obj> out = new ArrayList<Obj>();
        buildTokens(inputs.listIterator(), out);
        Decimal res;
        try {
            res = evaluate(out);
        } catch (Exception e) {
            res = null;
        }
        // memory is set
        if (res == null) {
            showError(R.string
                    .EXPRESSION_ERROR_MEM_NOT_SET);
            return;
        }
        // Memory takes the evaluated value, and the message shows it grouped.
        memory = res;
        showMessage(memory.toGroupedString() + " " + getString(R.string
                .MEMORY_SAVED));
    }
    
    // check if position is a percentage operand ( prev operator has only one operand )
    private boolean isPercentageOperand(int pos) {
        // Checks that the number before pos is the right operand of a binary operator whose left
        // operand ends in a digit. It scans back over digits and dots to the number's SIGN, then
        // expects an OP and then a DIGIT: "200 + 10" passes, while a lone "10" or "(2) + 10"
        // fails.
        Input op;
        
        ListIterator iter = inputs.listIterator(pos);
        
        // A non-digit other than the SIGN means the cursor is not after a plain number.
        while (iter.hasPrevious()) {
            op = (Input) iter.previous();
            if (op.type == ButtonType.SIGN) {
                break;
            }
            if (op.type != ButtonType.DIGIT && op.type != ButtonType.DOT) {
                return false;
            }
        }
        
        // A number at the very start has no operator before it.
        if (!iter.hasPrevious()) {
            return false;
        }
        
        // The element before the number's SIGN must be an operator.
        op = (Input) iter.previous();
        if (op.type != ButtonType.OP) {
            return false;
        }
        
        if (!iter.hasPrevious()) {
            return false;
        }
        
        // The left operand must end with a digit.
        if (((Input) iter.previous()).type == ButtonType.DIGIT) {
            return true;
        }
        
        return false;
    }
    
    // ID for a given button ID
    private ID idForButton(int resId) {
        // Maps the pressed view's current id to the element id it inserts; unknown ids give
        // UNKNOWN. Because showMemoryButtons and cycleShiftPage change view ids, the result
        // follows a button's current role. buttonPower2 and buttonPowerY both give POWER.
        switch (resId) {
            case R.id.button0:
                return ID.DIGIT_0;
            case R.id.button1:
                return ID.DIGIT_1;
            case R.id.button2:
                return ID.DIGIT_2;
            case R.id.button3:
                return ID.DIGIT_3;
            case R.id.button4:
                return ID.DIGIT_4;
            case R.id.button5:
                return ID.DIGIT_5;
            case R.id.button6:
                return ID.DIGIT_6;
            case R.id.button7:
                return ID.DIGIT_7;
            case R.id.button8:
                return ID.DIGIT_8;
            case R.id.button9:
                return ID.DIGIT_9;
            case R.id.buttonDivide:
                return ID.DIVIDE;
            case R.id.buttonOpenBracket:
                return ID.OPEN_P;
            case R.id.buttonCloseBracket:
                return ID.CLOSE_P;
            case R.id.buttonDot:
                return ID.DOT;
            case R.id.buttonCubedRoot:
                return ID.FUNC_CUBED_ROOT;
            case R.id.buttonQuadRoot:
                return ID.FUNC_QUAD_ROOT;
            case R.id.buttonMinus:
                return ID.SUBTRACT;
            case R.id.buttonSign:
                return ID.SIGN;
            case R.id.buttonPlus:
                return ID.ADD;
            case R.id.buttonPower2:
                return ID.POWER;
            case R.id.buttonSqrt:
                return ID.FUNC_SQRT;
            case R.id.buttonMultiply:
                return ID.MULTIPLY;
            case R.id.buttonFactorial:
                return ID.FACTORIAL; // !
            case R.id.buttonLn:
                return ID.FUNC_LN;
            case R.id.buttonLog:
                return ID.FUNC_LOG;
            case R.id.buttonPowerY:
                return ID.POWER;
            case R.id.buttonMod:
                return ID.MOD;
            case R.id.buttonLog2:
                return ID.FUNC_LOG2;
            case R.id.buttonSin:
                return ID.FUNC_SIN;
            case R.id.buttonCos:
                return ID.FUNC_COS;
            case R.id.buttonTan:
                return ID.FUNC_TAN;
            case R.id.buttonSinh:
                return ID.FUNC_HSIN;
            case R.id.buttonCosh:
                return ID.FUNC_HCOS;
            case R.id.buttonTanh:
                return ID.FUNC_HTAN;
            case R.id.buttonASin:
                return ID.FUNC_ARCSIN;
            case R.id.buttonACos:
                return ID.FUNC_ARCOS;
            case R.id.buttonATan:
                return ID.FUNC_ARCTAN;
            case R.id.buttonAbs:
                return ID.FUNC_ABS;
            case R.id.buttonCeil:
                return ID.FUNC_CEIL;
            case R.id.buttonFloor:
                return ID.FUNC_FLOOR;
            case R.id.buttonMem:
                return ID.MEMORY;
            case R.id.buttonAns:
                return ID.ANSWER;
            case R.id.buttonPi:
                return ID.PI;
            case R.id.buttone:
                return ID.E;
            default:
                return ID.UNKNOWN;
        }
    }
    
    // handles clicks for E,PI...
    void onConstantClick(View view) {
        // Refused after a percentage, a constant, a dot or a factorial.
        updateCurrentTypes();
        if (curType == ButtonType.PERCENTAGE
                || curType == ButtonType.CONST
                || curType == ButtonType.DOT
                || curType == ButtonType.FACTORIAL) {
            showError(R.string
                    .CANT_ADD_CONSTANT);
            return;
        }
        
        int id = view.getId();
        // Ans needs a saved answer, and M a non-null register; the current value is shown as a
        // message.
        if (id == R.id.buttonAns) {
            if (lastAnswer == null) {
                showError(R.string
                        .NO_SAVED_ANS);
                return;
            } else {
                showMessage("Ans = " + formatValue(lastAnswer));
            }
        }
        
        if (id == R.id.buttonMem) {
            if (memory == null) {
                showError(R.string
                        .MEM_EMPTY);
                return;
            } else {
                showMessage("M = " + formatValue(memory));
            }
        }
        
        // A constant clears a shown result and starts a new expression.
        resetEqualsState(true);
        
        // add a sign if necessary
        if (curType != ButtonType.SIGN && curType != ButtonType.DIGIT
                && curType != ButtonType.CLOSE
                ) {
            // After a sign the constant uses that SIGN; after a digit or ")" no SIGN is added, so
            // buildTokens multiplies implicitly and 2π gives 2 × π.
            inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        inputs.add(cursorPos++, new Input(ButtonType.CONST, idForButton(id)));
        
        // A digit after the constant gets its own +1 SIGN.
        if (nextType == ButtonType.DIGIT) {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        
        refreshDisplay();
    }
    
    private void showResultMessage(int resId) {
        // The message replaces the expression in the main display.
        setDisplayContent(getString(resId));
    }
    
    void cycleShiftPage(View shiftButton) {
        // Advances the landscape function keys through four pages of four. The buttons carrying
        // the previous page's ids get the new page's background, labels and ids, so idForButton
        // maps them to the new functions while they keep their listener. Moving from page 1 to 2,
        // the asin, acos, atan and log2 buttons become sinh, cosh, tanh and abs.
        int pos;
        
        // One row per themeIndex: the control background for page 0, then shift backgrounds for
        // pages 1 to 3.
        final int[][] colorsRes =
                {{R.drawable.watermelon_buttoncontrol, R.drawable.watermalon_buttonshift1,
                R.drawable.watermelon_buttonshift2, R.drawable.watermelon_buttonshift3},
                {R.drawable.sky_buttoncontrol, R.drawable.watermalon_buttonshift1, R.drawable
                        .watermelon_buttonshift2,
                        R.drawable.watermelon_buttonshift3},
                {R.drawable.ice_buttoncontrol, R.drawable.watermalon_buttonshift1,
                R.drawable.watermelon_buttonshift2,
                R.drawable.watermelon_buttonshift3},
                {R.drawable.night_buttoncontrol, R.drawable.watermalon_buttonshift1,
                R.drawable.watermelon_buttonshift2,
                R.drawable.watermelon_buttonshift3},
                {R.drawable.classic_buttoncontrol, R.drawable.classic_buttonshift1, R
                        .drawable.classic_buttonshift2,
                        R.drawable.classic_buttonshift3}};
        final String[][] labels =
                {{"sin", "cos", "tan", "log"}, {"asin", "acos", "atan", "log\u2082"}, {"sinh",
                "cosh", "tanh", "abs"},
                {"Mod", "\u2308n\u2309", "\u230an\u230b", "\u2074\u221a"}};
        int[][] ids =
                {{R.id.buttonSin, R.id.buttonCos, R.id.buttonTan, R.id.buttonLog},
                {R.id.buttonASin, R.id.buttonACos, R.id.buttonATan, R.id.buttonLog2},
                {R.id.buttonSinh, R.id.buttonCosh, R.id.buttonTanh, R.id.buttonAbs},
                {R.id.buttonMod, R.id.buttonCeil, R.id.buttonFloor, R.id.buttonQuadRoot}};
        
        // The first call only sets page 0 and leaves the layout's own labels as they are.
        if (shiftState == -1) // initial
        {
            shiftState++;
            return;
        }
        // Pages wrap from 3 back to 0.
        shiftState = (shiftState + 1) % 4;
        shiftButton.setBackgroundResource(colorsRes[themeIndex][shiftState]);
        // pos is the page the buttons currently carry: the one before shiftState, wrapping from 0
        // to 3.
        if (shiftState == 0) {
            pos = 3;
        } else {
            pos = shiftState - 1;
        }
        
        // A freshly inflated layout still carries page-0 ids, so when the previous page's ids are
        // missing, page 0 is used instead.
        if (findView(ids[pos][0]) ==
                null) {
            pos = 0;
        }
        
        for (int i = 0; i < 4; i++) {
            Button button = (Button) findView(ids[pos][i]);
            button.setBackgroundResource(colorsRes[themeIndex][shiftState]);
            button.setText(labels[shiftState][i]);
            // The id change must happen last, since ids[pos] was used to find this button.
            button.setId(ids[shiftState][i]);
        }
    }
    
    // handler for X ^ Y button
    final void onPowerClick(View view) {
        // x^y needs a value before it: a digit, a constant or ")".
        updateCurrentTypes();
        if (curType == ButtonType.OPEN || curType == ButtonType.NONE
                || (curType != ButtonType.CLOSE && curType != ButtonType.DIGIT &&
                curType != ButtonType.CONST)) {
            showError(R.string
                    .CANT_ADD_POWER);
            return;
        }
        // The shown result is kept as the base.
        resetEqualsState(false);
        
        inputs.add(cursorPos++, new Input(ButtonType.POWER, ID.POWER)); // x^y
        
        refreshDisplay();
    }
    
    // handler for X ^ 2 button
    final void onPowerTwo(View v) {
        // In plot mode this key inserts the variable.
        if (plotMode) {
            addVariable();
            return;
        }
        updateCurrentTypes();
        if (curType == ButtonType.OPEN
                || (curType != ButtonType.CLOSE && curType != ButtonType.DIGIT &&
                curType != ButtonType.CONST)) {
            showError(R.string
                    .CANT_ADD_POWER);
            return;
        }
        resetEqualsState(false);
        // Appends ^ +2, so the exponent is an ordinary signed number.
        inputs.add(cursorPos++, new Input(ButtonType.POWER, ID.POWER)); // x^y
        inputs.add(cursorPos++, new Input(ButtonType.SIGN, ID.SIGN,
                1));
        inputs.add(cursorPos++, new Input(ButtonType.DIGIT, ID.DIGIT_2));
        refreshDisplay();
    }
    
    // handle clear current inputs
    final void onClear(View view) {
        // Resets the list, result state, bracket count, equals label, MRC highlight, message line
        // and preview cache.
        clearInputs(false);
        showingResult = false;
        openParenCount = 0;
        equalsButton.setText(R.string
                .EqualsButtonText);
        resetMrcColor();
        
        refreshDisplay();
        showMessage("");
        // Cleared so the next preview is shown even if it equals the old one.
        lastResult = null;
    }
    
    // handle percentage button
    final void onPercentClick(View view) {
        // Non-casio mode appends a postfix PERCENTAGE for the evaluator; with casioStylePercentage
        // the value is computed at once by applyCasioPercent.
        updateCurrentTypes();
        // Needs a digit before the cursor and no % already after it.
        if (curType != ButtonType.DIGIT
                || nextType == ButtonType.PERCENTAGE) {
            showError(R.string
                    .PERCENTAGE_SYNTAX_ERROR);
            return;
        }
        
        // check that current operator has only one operand
        if (!isPercentageOperand(cursorPos)) {
            showError(R.string
                    .PERCENTAGE_SYNTAX_ERROR);
            return;
        }
        
        // A completed number-operator-number was already checked above.
        if (AppPreferences.casioStylePercentage) {
            applyCasioPercent();
            return;
        }
        
        // A digit after % gets its own +1 SIGN.
        inputs.add(cursorPos++, new Input(ButtonType.PERCENTAGE, ID.PERCENTAGE));
        if (nextType == ButtonType.DIGIT) {
            inputs.add(cursorPos, new Input(ButtonType.SIGN, ID.SIGN,
                    1));
        }
        
        refreshDisplay();
    }
    
    // handler for plot button
    final void onToggleVariable(View view) {
        // Toggles plot mode: the equals key becomes "go", the power-2 key becomes the variable
        // key, the display switches to plot mode, and the list is cleared. Leaving plot mode
        // restores the theme look.
        Button power2Button;
        int textColor;
        
        Button mr
                = (Button) view;
        Button equals = (Button) findView(R.id
                .buttonEquals);
        // Entering plot mode.
        if (!plotMode) // button plot clicked
        {
            equals.setText(R.string
                    .go);
            // The plot button's colors are kept so they can be restored when plot mode ends.
            defaultTextColors = mr.getTextColors();
            // The Classic theme, index 4, uses its own drawables and keeps the text color.
            if (themeIndex == 4) {
                mr.setBackgroundResource(R.drawable.classic_buttonshift2);
                equals.setBackgroundResource(R.drawable.classic_buttonparenthesis);
                textColor = Color.parseColor("#FFFF00");
            } else {
                mr.setBackgroundResource(R.drawable.watermelon_buttonshift2);
                equals.setBackgroundResource(R.drawable.watermalon_buttonshift1);
                mr.setTextColor(Color.WHITE);
                equals.setTextColor(Color.WHITE);
                textColor = Color.parseColor("#FF0000");
            }
            
            // Relabels the power-2 button, which onPowerTwo routes to addVariable while plotMode
            // is set.
            power2Button = (Button) findView(R.id
                    .buttonPower2);
            power2Button.setText(R.string
                    .variable);
            power2Button.setTextColor(textColor);
            plotMode = true;
            display.setPlotMode(true);
            // The old expression is dropped without a history entry.
            clearInputs(false);
            refreshDisplay();
            return;
        }
        
        // Leaving plot mode restores the theme backgrounds and labels.
        if (themeIndex == 4) {
            mr.setBackgroundResource(R.drawable.classic_buttonparenthesis);
            equals.setBackgroundResource(R.drawable.classic_buttonequals);
        } else {
            mr.setBackgroundResource(functionBg);
            mr.setTextColor(defaultTextColors);
            equals.setBackgroundResource(equalsBg);
        }
        equals.setText(R.string
                .EqualsButtonText);
        
        power2Button = (Button) findView(R.id.buttonPower2);
        power2Button.setText(R.string
                .power2);
        power2Button.setTextColor(defaultTextColors);
        display.setPlotMode(false);
        plotMode = false;
        clearInputs(false);
        refreshDisplay();
    }
    
    final void onEqualsClick(View view) {
        // Checks in order: fraction cycling, open brackets, fraction placeholders, plot mode, a
        // trailing function, a pending percentage, and an empty or one-element list. Only then
        // does it evaluate, store Ans and history, and show the result as infinity, a fraction or
        // a decimal.
        String curView;
        Decimal result;
        boolean mixed;
        
        // With a fraction tag, equals cycles the result view instead of evaluating.
        if (showingResult) {
            if ((curView = (String) equalsButton.getTag()) != null
                    && (curView.equals("fraction") || curView.equals("Improper"))) {
                convertFraction();
                return;
            }
        }
        
        // avoid evaluation if there are open parentheses
        if (openParenCount != 0) {
            // Unbalanced brackets cannot be evaluated.
            showError(R.string
                    .CANT_SOLVE_OPEN_PARENTHESES);
            return;
        }
        
        // if numerator/denumerator selection is active,select next
        if (display.getFracPlaceHolderGlyph() != null) {
            // While a fraction placeholder is selected, equals moves the cursor to it instead of
            // evaluating.
            cursorPos = display.selectGlyph(display.getFracPlaceHolderGlyph());
            display.updateScroll();
            return;
        }
        
        // open graph panel if possible
        if (plotMode) {
            // Plot mode opens the graph instead, with no goodbye toast.
            goodbyeShown = true; // no goodbye
            
            openSavedFragment();
            return;
        }
        
        Input last;
        if (inputs.size() > 0) {
            last = (Input) inputs.get(inputs.size() - 1);
        } else {
            last = null;
        }
        
        // A trailing function has no argument, so the key does nothing.
        if (last != null && (last.type == ButtonType.FUNC)) {
            return;
        }
        
        // State 2 means "result, operator", which applyPendingOp finishes.
        if (percentState == 2) // a b operator
        {
            applyPendingOp();
            return;
        }
        
        // empty?
        try {
            if (inputs.size() == 0) {
                return;
            }
            
            // A number occupies at least a SIGN and a digit, so a single element other than a
            // constant cannot be a complete expression.
            if (inputs.size() == 1 && ((Input) inputs.get(0)).type != ButtonType.CONST) {
                showError(R.string
                        .EXPRESSION_ERROR);
                return;
            }
            
            List<Obj> out = new ArrayList<Obj>();
            buildTokens(inputs.listIterator(), out);
            
            // Decided before showingResult is set: a typed fraction asks for a fractional result,
            // but a fraction that is only being shown does not.
            mixed = hasNumerator() && !showingResult;
            
            showingResult = true;
            
            try {
                // Evaluation exceptions are treated like a null result.
                result = evaluate(out);
            } catch (Exception e) {
                result = null; // catch invalid expressions
            }
            
            // Kinds 2 and 3 are shown as math errors; the list is kept.
            if (result == null || result.getKind() == 3 || result.getKind() == 2) {
                showResultMessage(R.string
                        .MATH_ERROR);
                return;
            }
            
            // Ans is set before clearInputs(true) so the history entry records this answer's text.
            lastAnswer = result;
            showAnsIfNeeded();
            // The expression goes to history and the list empties for the result.
            clearInputs(true);
            
            // Kind 1 is reported as infinity, and the list stays empty.
            if (result.getKind() == 1) // infinity
            {
                Crashlytics.log("infinity");
                
                showResultMessage(R.string
                        .INFINITY);
                
                return;
            }
            Crashlytics.log("Result: " + result.toString());
            if (mixed) // insert a fraction instead of decimal
            {
                Operands res;
                
                res = toFraction(result);
                // A small denominator is shown as a fraction: 1/2 + 1/3 = 0.8333… gives 5/6, since
                // 6 is below 11. Larger denominators show the decimal with the hint.
                if (res != null && res.denominator.lessThan(result.valueOf("11"))) {
                    addFraction(res.whole, res.numerator, res.denominator, false, res.negated);
                } else {
                    showAnswer(result);
                    refreshDisplay();
                    checkFractionHint();
                }
            } else {
                showAnswer(result);
                refreshDisplay();
                checkFractionHint();
            }
            
        } catch (Exception e) {
            resultPending = false;
            handleError(e);
            
            showResultMessage(R.string
                    .MATH_ERROR);
            return;
        }
    }

    
    @Override
    public void onResume() {
        // Marks the fragment visible while resumed.
        super.onResume();
        
        fragmentVisible = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        fragmentVisible = false;
        // History is saved each time the fragment pauses.
        historyStore.save();
        resultPending = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // layoutRes was chosen by applyTheme in onCreate; initView then binds that layout's views.
        rootView = inflater.inflate
                (layoutRes, container, false);
        initView();
        return rootView;
    }
    
    // called when calculator mode is switched
    @Override
    public void refreshMemoryLayout() {
        // Called when the percentage mode changes in settings; it applies only to portrait, where
        // the memory keypad exists.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        
        if (AppPreferences.casioStylePercentage) {
            showMemoryButtons();
        } else {
            showNormalButtons();
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use by this fragment.
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Preferences are read first because applyTheme and later steps depend on them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        
        // set theme
        layoutRes = applyTheme();
        
        // Runs in onCreate, before any view exists.
        applyStatusBarColor();
    }
    
    @Override
    public void refreshNumberFormat() {
        // Reloads separators after a format change, then relabels the dot key and redraws.
        display.loadDecimalSeparators();
        updateDotButton();
        refreshDisplay();
    }
    
    public boolean isTrialExpired() {
        // The settings screen receives the negation of this value.
        return isInstalledLongerThan(5);
    }
    
    @Override
    public void showRemoveAds() {
        // The dialog is shown only when the com.android.vending package is installed; failures to
        // show it are ignored.
        if (!isAppInstalled("com.android.vending")) {
            return;
        }
        
        try {
            Crashlytics.log("Showing update dialog");
            AdsDialogFragment adsDialog = new AdsDialogFragment();
            adsDialog.show(getFragmentManager(), "adf");
        } catch (Exception e) {
        
        }
        
    }
    
    @Override
    public void openUrl(String url) {
        // Opens the link with any app that handles ACTION_VIEW; if none can, the exception is
        // ignored.
        Intent intent = new Intent("android.intent.action.VIEW", Uri
                .parse(url));
        // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    @Override
    public List getHistory() {
        // Null until initView has created the store.
        if (historyStore != null) {
            return historyStore.getEntries();
        }
        
        return null;
    }
    
    // clear history
    @Override
    public void clearHistory() {
        if (historyStore != null) {
            historyStore.clear();
        }
    }
    
    // show contact us dialog
    @Override
    public void showContactUs() {
        // The dialog's content is an EditText inflated from the contact layout.
        final AlertDialog.Builder builder = new AlertDialog.Builder
                (getContext ());
        
        builder.setTitle(R.string.CONTACT_US);
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        final EditText edt = (EditText) inflater.inflate(R.layout
                        .contactus,
                null);
        
        builder.setView(edt);
        
        String btnMsg = "Send";
        // The send action is attached as the negative button and handled by FeedbackClickListener
        // with the text field.
        builder.setNegativeButton(btnMsg,
                new FeedbackClickListener(this, edt
                ));
        
        
        builder.show();
    }
    
    // index selection listener
    @Override
    public void onIndexSelected(int pos) {
        // Called by the display when the user taps a new cursor position.
        cursorPos = pos;
        updateCurrentTypes();
        // A cursor right after a +1 SIGN is moved before it, so the sign stays attached to its
        // number; at position 0 curType is NONE, so index -1 is never read.
        if (curType == ButtonType.SIGN && ((Input) inputs.get(pos
                - 1)).data == 1) {
            cursorPos--;
        }
        // After moving the cursor the content counts as input, so the next key does not wipe it.
        showingResult = false;
        
        Crashlytics.log("cursor position changed to: " + pos);
        
    }
    
    // checks the install date of the app; currently always returns true
    public boolean isInstalledLongerThan(int days) {
        PackageInfo pInfo;
        Date appInstallDate;
        Calendar present;
        
        present = Calendar.getInstance();
        try {
            
            pInfo = getActivity().getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
            return true;
        }
        
        appInstallDate = new Date(pInfo.firstInstallTime);
        
        if (present.getTimeInMillis() - appInstallDate.getTime() < days * 24 * 60 * 60 * 1000) {
        }
        return true;
    }
    
    // history item selection callback
    @Override
    public void onHistoryItemSelected(int pos) {
        // -1 means no item was chosen.
        if (pos == -1) {
            return;
        }
        try {
            
            // Positions count from the newest entry.
            Expression item = historyStore.getEntryFromEnd(pos);
            
            clearInputs(false);
            List in = item.getList();
            // The entry's elements are copied into the emptied current list.
            inputs.addAll(in);
            
            Crashlytics.log("History Item: " + inputs.toString());
            
            // reset equals button state
            equalsButton.setText(R.string
                    .EqualsButtonText);
            equalsButton.setTag("");
            
            // if "Ans" is shown for first time, assign 0 to it
            for (Input op : (List<Input>) inputs) {
                // An entry that uses Ans before any answer exists gets Ans = 0, so the preview and
                // buildTokens have a value.
                if (op.type == ButtonType.CONST && op.id == ID.ANSWER && lastAnswer == null) {
                    lastAnswer = Decimal.ZERO;
                    break;
                }
            }
            
            cursorPos = inputs.size();
            showingResult = false;
            
            
            // Shows the preview of the restored expression.
            evaluateAndShow();
            
            refreshDisplay();
        } catch (ClassCastException e) {
            // An entry holding unexpected types leaves whatever was loaded and redraws.
            Crashlytics.log("Caught ClassCastException");
            
            refreshDisplay();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Relabels the dot key on each start.
        updateDotButton();
        fragmentVisible = false;
        
        if (AppPreferences.checkForUpdates) {
            // Check for updates at most once every 10 minutes
            long curTime = new Date().getTime();
            // 600000 ms is 10 minutes; a start that runs the check skips the rating prompt.
            if (curTime - prefs.getLong("timeOfLastVersionCheck", 0) > 600000) {
                try {
                    new UpdateChecker(this).execute(null, null);
                    prefs.edit()
                            .putLong("timeOfLastVersionCheck", curTime)
                            .apply();
                } catch (Exception e) {
                    // If starting the check fails, onStart returns here and skips the theme event.
                    return;
                }
                
            } else {
                // Counts this start toward the rating prompt.
                maybeShowAskFor();
            }
        } else {
            maybeShowAskFor();
        }
        
        // analytics
        if (!themeShown) {
            // Logged once per process, guarded by the static themeShown.
            logEvent("Theme", AppPreferences.theme);
            themeShown = true;
        }
        
    }
    
    @Override
    public void onDestroyView() {
        // The display's canvas is released before the view is torn down.
        display.releaseCanvas();
        super.onDestroyView();
    }

    /**
     * Kinds of Input element in the edited list; curType and nextType use NONE for positions
     * outside it.
     */
    enum ButtonType {
        DIGIT,
        FUNC,
        C,
        EQUALS,
        DOT,
        OP,
        OPEN,
        CLOSE,
        POWER,
        FACTORIAL,
        SQRT,
        MOD,
        SIGN,
        PERCENTAGE,
        CONST,
        NONE,
        FRAC_PLACEHOLDER
    }
}
