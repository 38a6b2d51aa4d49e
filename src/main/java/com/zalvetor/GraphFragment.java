/*
 * Turns a serialized list of calculator key inputs into a token list and shows it in a GraphView.
 * onCreate copies the input string, answer and memory values from the arguments. onCreateView then
 * calls parseExpression, which decodes the string into the inputs field and has parseInput
 * translate it into expression before the view receives it. parseInput merges digit runs into
 * numbers, carries a pending sign forward, inserts implicit multiplication and drops a trailing
 * binary operator. Any failure while decoding or parsing yields a plain empty View instead of a
 * graph.
 */
package com.zalvetor;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvetor.BaseCalcFragment.ButtonType;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GraphFragment extends Fragment {

    public static String ANS_KEY = "ANS";
    public static String MEM_KEY = "MEM";
    public static String INPUT_KEY = "INPUT";

    private double ansValue;
    private double memValue;
    private String expressionText;
    private List<Obj> expression;
    /**
     * Decoded inputs; parseInput peeks ahead in this list by index, so it must be the same list
     * its iterator walks.
     */
    private List<Input> inputs;

    public GraphFragment() {
        // Required empty public constructor
    }

    /**
     * The input string is stored as given; parseExpression later reads its characters back as
     * ISO-8859-1 bytes of a Java object stream.
     */
    public static GraphFragment newInstance(String input, double ans, double mem) {
        GraphFragment fragment = new GraphFragment();

        Bundle args = new Bundle();
        args.putString(INPUT_KEY, input );
        args.putDouble(ANS_KEY, ans);
        args.putDouble(MEM_KEY, mem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments expressionText stays null, getBytes throws, and the caught exception
        // makes this return an empty view.
        if(!parseExpression(expressionText)) return new View(getContext());

        GraphView v = new GraphView(getContext());
        v.setExpression(expression);

        // setLayerType exists from API level 11 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            expressionText = getArguments().getString(INPUT_KEY);
            memValue = getArguments().getDouble(MEM_KEY);
            ansValue = getArguments().getDouble(ANS_KEY);
        }
    }

    /**
     * Consumes the iterator to its end, appending one or more Obj tokens per input to result.
     * multiplier holds the data of the latest SIGN input and scales later numbers and constants;
     * it is reset to 1 only when a constant follows a number or closing parenthesis.
     */
    public void parseInput(ListIterator<Input> it, List<Obj> result)
    {
        double multiplier = 1;
        while(it.hasNext()) {
            Input input = it.next();
            double constant;
            switch (input.type) {
                case POWER:
                    result.add(new Obj(ID.OPERATOR, ID.POWER));
                    break;
                case PERCENTAGE:
                    result.add(new Obj(ID.OPERATOR, ID.PERCENTAGE));
                    break;
                case SIGN:
                    multiplier = input.data;
                    break;
                case CLOSE:
                    result.add(new Obj(ID.CLOSE_P));
                    // A closing numerator is followed by a divide operator.
                    if(input.id == ID.CLOSE_NUMERATOR)
                        result.add(new Obj(ID.OPERATOR, ID.DIVIDE, 100));
                    break;
                case OPEN:
                    // Looks at the input before this one: right after next() the first previous()
                    // returns this same input, so a second step is taken, and the while loop below
                    // walks forward until the cursor is back past this input.
                    if (it.hasPrevious()) {
                        Input prev = it.previous();
                        if(prev == input && it.hasPrevious())
                            prev = it.previous();

                        // A negative sign before the group becomes -1 and a multiply, so it
                        // negates the whole group.
                        if(prev.type == ButtonType.SIGN && prev.data == -1) {
                            result.add(new Obj(-1D));
                            result.add(new Obj(ID.OPERATOR,ID.MULTIPLY, 8));
                        }
                        else if(input.id == ID.OPEN_NUMERATOR && prev.type == ButtonType.DIGIT)
                            result.add(new Obj(ID.OPERATOR, ID.ADD, 99));

                        while (it.next() != input);
                    }
                    // Implicit multiplication, e.g. inputs 2 then ( give tokens 2, ×, (. After the
                    // ADD emitted for a numerator that follows a digit, the last token is an
                    // operator, so no multiply is added.
                    if (result.size() != 0 && result.get(result.size()-1).type == ID.NUMBER) {
                        result.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
                    }
                    result.add(new Obj(ID.OPEN_P));
                    break;
                case OP:
                    result.add(new Obj(ID.OPERATOR, input.id));
                    break;
                case FUNC:
                    // Same look-back as for OPEN, so a negative sign before a function becomes -1
                    // and a multiply.
                    if (it.hasPrevious()) {
                        Input prev = it.previous();
                        if(prev == input && it.hasPrevious())
                            prev = it.previous();

                        if(prev.type == ButtonType.SIGN && prev.data == -1){
                            result.add(new Obj(-1D));
                            result.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
                        }
                        while (it.next() != input);
                    }
                    result.add(new Obj(ID.FUNCTION, input.id));
                    break;
                case DIGIT:
                    // Greedily joins the following DIGIT and DOT inputs; the first other input is
                    // stepped back over so the outer loop handles it, e.g. 1 . 5 + gives "1.5" and
                    // then the + operator.
                    String digits = input.id.str();
                    while(it.hasNext()){
                        Input next = it.next();
                        if(next.type != ButtonType.DIGIT && next.type != ButtonType.DOT)
                        {
                            it.previous();
                            break;
                        }
                        digits += next.id.str();
                    }
                    //write digits
                    if(multiplier == -1 && it.hasNext() && inputs.get(it.nextIndex()).id == ID.OPEN_NUMERATOR)
                    {
                        result.add(new Obj(-1D));
                        result.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
                        result.add(new Obj(parseNumber(digits)));
                    }
                    else
                        result.add(new Obj(multiplier * parseNumber(digits)));
                    break;
                case FACTORIAL:
                    result.add(new Obj(ID.OPERATOR,  ID.FACTORIAL));
                    break;
                case CONST:
                    // A constant right after a number or closing parenthesis gets an implicit
                    // multiply, e.g. 2 π gives 2, ×, π.
                    if (result.size() != 0 &&
                            (result.get(result.size()-1).type == ID.NUMBER
                                    || result.get(result.size()-1).type == ID.CLOSE_P
                            ))
                    {
                        result.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
                        multiplier = 1;
                    }
                    // Ids other than the four listed keep 0.
                    constant = 0;
                    switch (input.id)
                    {
                        case PI:
                            constant = Math.PI;
                            break;
                        case E:
                            constant = Math.E;
                            break;
                        case ANSWER:
                            constant = ansValue;
                            break;
                        case MEMORY:
                            constant = memValue;
                            break;
                    }
                    // VARIABLE becomes Obj(0D, true) instead of a fixed value, preceded by -1 and
                    // a multiply when the pending sign is negative.
                    if(input.id == ID.VARIABLE)
                    {
                        if(multiplier == -1)
                        {
                            result.add(new Obj(multiplier));
                            result.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
                        }
                        result.add(new Obj(0D, true));
                    }
                    else
                        result.add(new Obj(multiplier * constant));
                    break;
            }
        }
        // Only one trailing operator is removed: inputs 3 + give [3], while 3 ! keeps the
        // factorial.
        int length = result.size();
        if(length > 0)
        {
            Obj last = result.get(length-1);
            //ignore any operators at the end except factored operators
            if(last.type == ID.OPERATOR
                    && last.op != ID.FACTORIAL
                    && last.op != ID.PERCENTAGE)
                result.remove(length - 1);
        }
    }

    /**
     * Each character of exp becomes one byte, the bytes are read as a serialized List<Input>, and
     * parsing fills a fresh expression; any exception returns false.
     */
    public boolean parseExpression(String exp)
    {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
                    exp.getBytes("ISO-8859-1")));

            inputs = (List<Input>) ois.readObject();

            ListIterator<Input> it = inputs.listIterator();
            expression = new ArrayList<>();

            parseInput(it, expression);
            ois.close();

            return true;
        } catch (Exception e) { return false; }
    }

    public double parseNumber(String num)
    {
        // A digit run that Double.parseDouble rejects throws NumberFormatException, which makes
        // parseExpression return false.
        return Double.parseDouble(num);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ZalveTor) getActivity().getApplication()).trackScreen("Graphing");
    }
}
