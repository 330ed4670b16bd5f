/*
 * Holds integer tensors of rank 0 to 3 in one of three nested int arrays chosen by the rank, and
 * offers factory, file, formatting, shape and arithmetic methods over them. Because the
 * constructors are private or protected, new instances come from the tensor(...) methods called on
 * the shared IT instance, and each of those hands its arguments to the matching constructor. A
 * constructor fills its array from a constant, a comma-separated string or an Integer list.
 * loadtxt reads a comma-separated text file into a rank-2 tensor, and savetxt writes one back in a
 * form loadtxt can read. The arithmetic methods write into this tensor, so the caller first
 * creates a rank-2 result of the right shape, for example with shallowCopy, and passes the
 * operands as arguments.
 */
package tensor;

import java.util.ArrayList;
import java.util.StringTokenizer;

import util.LogEditor;

public class IntegerTensor extends Tensor {
    /**
     * Shared instance that exists only to call the tensor(...) factory methods on, since outside
     * code cannot reach the constructors directly.
     */
    public static final IntegerTensor IT = new IntegerTensor();

    /**
     * Only the array matching the rank set by the constructor is allocated: element1D for rank 0
     * and 1, element2D for rank 2, element3D for rank 3; the other two stay null.
     */
    int[] element1D;
    int[][] element2D;
    int[][][] element3D;
    /**
     * File used by the no-argument loadtxt and savetxt.
     */
    public static final String DEFAULT_FILE_NAME = "IntegerTensor_txt.csv";

    private IntegerTensor() {
    }

    /**
     * Builds a vector of row copies of anyValue; a length of 0 or 1 drops the rank to 0, so
     * tensor(5) gives a rank-0 tensor holding 5.
     */
    protected IntegerTensor(int row, int anyValue) {
        this.rank = 1;
        this.element1D = new int[row];
        for (int i = 0; i < row; i++) {
            this.element1D[i] = anyValue;
        }
        if (this.element1D.length <= 1) {
            this.rank = 0;
        }
    }
    /**
     * Splits elementStr on commas, trims each token and parses it as an int, in order. For
     * example, row 3 with "5, 6" gives [5, 6, 0] and logs one lacked element. Tokens past row are
     * ignored, and a token that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected IntegerTensor(int row, String elementStr) {
        boolean errorFlag = false;
        int lackOfElement = 0;
        this.rank = 1;
        this.element1D = new int[row];
        StringTokenizer elementToken = new StringTokenizer(elementStr, ",");
        for (int i = 0; i < row; i++) {
            if (elementToken.hasMoreTokens()) {
                this.element1D[i] = Integer.parseInt(elementToken.nextToken().trim());
            } else {
                errorFlag = true;
                lackOfElement++;
                this.element1D[i] = 0;
            }
        }
        if (this.element1D.length <= 1) {
            this.rank = 0;
        }
        if (errorFlag) {
            LogEditor.print("***** ERROR ***** IntegerTensor");
            LogEditor.print(" Element string is too short. Need:" + row);
            LogEditor.print(" Number of lacked elements is " + lackOfElement + ".");
            LogEditor.print(" First element:[0]=" + this.element1D[0]);
        }
    }
    /**
     * The list size sets the length, so an empty list gives a length-0, rank-0 tensor.
     */
    protected IntegerTensor(ArrayList<Integer> elementList) {
        this.rank = 1;
        int row = elementList.size();
        this.element1D = new int[row];
        for (int i = 0; i < row; i++) {
            this.element1D[i] = elementList.get(i);
        }
        if (this.element1D.length <= 1) {
            this.rank = 0;
        }
    }

    protected IntegerTensor(int row, int column, int anyValue) {
        this.rank = 2;
        this.element2D = new int[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                this.element2D[i][j] = anyValue;
            }
        }
    }
    /**
     * Fills the matrix row by row from the comma-separated tokens. Missing trailing values become
     * 0 and are counted in the error log, while surplus tokens are ignored.
     */
    protected IntegerTensor(int row, int column, String elementStr) {
        boolean errorFlag = false;
        int lackOfElement = 0;
        this.rank = 2;
        this.element2D = new int[row][column];
        StringTokenizer elementToken = new StringTokenizer(elementStr, ",");
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                if (elementToken.hasMoreTokens()) {
                    this.element2D[i][j] = Integer.parseInt(elementToken.nextToken().trim());
                } else {
                    errorFlag = true;
                    lackOfElement++;
                    this.element2D[i][j] = 0;
                }
            }
        }
        if (errorFlag) {
            LogEditor.print("***** ERROR ***** IntegerTensor");
            LogEditor.print(" Element string is too short. Need:" + row * column);
            LogEditor.print(" Number of lacked elements is " + lackOfElement + ".");
            LogEditor.print(" First element:[0][0]=" + this.element2D[0][0]);
        }
    }
    /**
     * Reads eleList as a flat row-major sequence at index i * column + j. With column 3, element
     * [1][2] comes from index 5. A list shorter than row * column makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    protected IntegerTensor(int row, int column, ArrayList<Integer> eleList) {
        this.rank = 2;
        this.element2D = new int[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                this.element2D[i][j] = eleList.get(i * column + j);
            }
        }
    }

    protected IntegerTensor(int length, int row, int column, int anyValue) {
        this.rank = 3;
        this.element3D = new int[length][row][column];
        for (int k = 0; k < length; k++) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < column; j++) {
                    this.element3D[k][i][j] = anyValue;
                }
            }
        }
    }
    /**
     * Fills slice by slice, then row by row within each slice, so with row 2 and column 2 the
     * fifth token lands in [1][0][0]; missing values become 0 and are logged.
     */
    protected IntegerTensor(int length, int row, int column, String elementStr) {
        boolean errorFlag = false;
        int lackOfElement = 0;
        this.rank = 3;
        this.element3D = new int[length][row][column];
        StringTokenizer elementToken = new StringTokenizer(elementStr, ",");
        for (int k = 0; k < length; k++) {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < column; j++) {
                    if (elementToken.hasMoreTokens()) {
                        this.element3D[k][i][j] = Integer.parseInt(elementToken.nextToken().trim());
                    } else {
                        errorFlag = true;
                        lackOfElement++;
                        this.element3D[k][i][j] = 0;
                    }
                }
            }
        }
        if (errorFlag) {
            LogEditor.print("***** ERROR ***** IntegerTensor");
            LogEditor.print(" Element string is too short. Need:" + length * row * column);
            LogEditor.print(" Number of lacked elements is " + lackOfElement + ".");
            LogEditor.print(" First element:[0][0][0]=" + this.element3D[0][0][0]);
        }
    }

    /**
     * Returns a length-1 vector holding 0, which the constructor marks as rank 0.
     */
    public IntegerTensor tensor() {
        return new IntegerTensor(1, 0);
    }
    public IntegerTensor tensor(int anyValue) {
        return new IntegerTensor(1, anyValue);
    }
    /**
     * Only the first comma-separated token is read, because the length is fixed at 1.
     */
    public IntegerTensor tensor(String elementStr) {
        return new IntegerTensor(1, elementStr);
    }
    public IntegerTensor tensor(int row, int anyValue) {
        return new IntegerTensor(row, anyValue);
    }
    public IntegerTensor tensor(int row, String elementStr) {
        return new IntegerTensor(row, elementStr);
    }
    public IntegerTensor tensor(ArrayList<Integer> elementList) {
        return new IntegerTensor(elementList);
    }

    public IntegerTensor tensor(int row, int column, int anyValue) {
        return new IntegerTensor(row, column, anyValue);
    }
    public IntegerTensor tensor(int row, int column, String elementStr) {
        return new IntegerTensor(row, column, elementStr);
    }
    public IntegerTensor tensor(int row, int column, ArrayList<Integer> elementList) {
        return new IntegerTensor(row, column, elementList);
    }

    public IntegerTensor tensor(int length, int row, int column, int anyValue) {
        return new IntegerTensor(length, row, column, anyValue);
    }
    public IntegerTensor tensor(int length, int row, int column, String elementStr) {
        return new IntegerTensor(length, row, column, elementStr);
    }

    @Override
    public IntegerTensor loadtxt() {
        return loadtxt(DEFAULT_FILE_NAME);
    }

    @Override
    public IntegerTensor loadtxt(String file) {
        ArrayList<String> stringList = LogEditor.getText(file);
        int rowNum = stringList.size();
        if (rowNum < 1) {
            LogEditor.print("***** ERROR ***** IntegerTensor.loadtxt():");
            LogEditor.print(" Number of row: " + rowNum + " < 1");
            return null;
        }
        ArrayList<Integer> tensorList = new ArrayList<>();
        String lineString = stringList.get(0);
        loadLine(lineString, tensorList);
        int columnNum = tensorList.size();
        for (int i = 1; i < rowNum; i++) {
            lineString = stringList.get(i);
            loadLine(lineString, tensorList);
        }
        return new IntegerTensor(rowNum, columnNum, tensorList);
    }

    /**
     * Appends each parsed value of one line to tensorList. StringTokenizer treats consecutive
     * commas as one separator and gives no empty token after a trailing comma, so only
     * whitespace-only tokens reach the warning branch and are skipped. Other non-integer text
     * makes parseInt throw.
     */
    private void loadLine(String lineString, ArrayList<Integer> tensorList) {
        StringTokenizer lineToken = new StringTokenizer(lineString, ",");
        while (lineToken.hasMoreTokens()) {
            String nextStr = lineToken.nextToken().trim();
            if ("".equals(nextStr)) {
                LogEditor.print("***** WARNING ***** IntegerTensor.loadtxt():");
                LogEditor.print(" Next token in a lineString is void.");
                continue;
            }
            int d = Integer.parseInt(nextStr);
            tensorList.add(d);
        }
    }

    @Override
    public boolean savetxt() {
        return savetxt(DEFAULT_FILE_NAME);
    }

    @Override
    public boolean savetxt(String file) {
        if (!(this instanceof IntegerTensor)) {
            LogEditor.print("***** ERROR ***** IntegerTensor.savetxt():");
            LogEditor.print("Given tensor is not instance of IntegerTensor.");
            return false;
        }
        IntegerTensor original = this;
        if (original.rank != Tensor.RANK2) {
            LogEditor.print("***** ERROR ***** IntegerTensor.savetxt():");
            LogEditor.print(" Rank: " + this.rank + " != 2");
            return false;
        }
        ArrayList<String> strList = new ArrayList<>();
        int row = original.getLength(Tensor.DIM_1ST);
        int col = original.getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                strList.add(String.valueOf(original.element2D[i][j]));
                strList.add(",");
            }
            strList.add("\n");
        }
        LogEditor.saveText(strList, file);
        return true;
    }

    @Override
    public String toString() {
        IntegerTensor tensor1 = this;
        if (!checkRank(tensor1)) {
            return "Rank Error";
        }
        StringBuilder sb = new StringBuilder("\n[");
        int row = 0, column = 0, length = 0;
        switch (tensor1.getRank()) {
            case Tensor.RANK0:
            case Tensor.RANK1:
                // The last element is appended after the loop so it gets no trailing separator.
                // Elements 1, 2, 3 print as "\n[1, 2, 3]"; no elements print as "\n[]".
                row = tensor1.element1D.length - 1;
                for (int i = 0; i < row; i++) {
                    sb.append(tensor1.element1D[i]).append(", ");
                }
                if (row >= 0) {
                    sb.append(tensor1.element1D[row]);
                }
                sb.append("]");
                break;
            case Tensor.RANK2:
                // [[1, 2], [3, 4]] prints as "\n[\n[1, 2]\n[3, 4]]". Indexing by length - 1 needs
                // at least one row and one column, or the array access throws
                // ArrayIndexOutOfBoundsException.
                row = tensor1.element2D.length - 1;
                for (int i = 0; i < row; i++) {
                    sb.append("\n[");
                    column = tensor1.element2D[i].length - 1;
                    for (int j = 0; j < column; j++) {
                        sb.append(tensor1.element2D[i][j]).append(", ");
                    }
                    sb.append(tensor1.element2D[i][column]).append("]");
                }
                sb.append("\n[");
                column = tensor1.element2D[row].length - 1;
                for (int j = 0; j < column; j++) {
                    sb.append(tensor1.element2D[row][j]).append(", ");
                }
                sb.append(tensor1.element2D[row][column]).append("]");
                sb.append("]");
                break;
            case Tensor.RANK3:
                // Each slice is wrapped in its own "\n[" ... "]" around its rows, and the last
                // slice is written after the loop followed by the closing bracket for the whole
                // tensor.
                length = tensor1.element3D.length - 1;
                for (int k = 0; k < length; k++) {
                    sb.append("\n[");
                    row = tensor1.element3D[k].length - 1;
                    for (int i = 0; i < row; i++) {
                        sb.append("\n[");
                        column = tensor1.element3D[k][i].length - 1;
                        for (int j = 0; j < column; j++) {
                            sb.append(tensor1.element3D[k][i][j]).append(", ");
                        }
                        sb.append(tensor1.element3D[k][i][column]).append("]");
                    }
                    sb.append("\n[");
                    column = tensor1.element3D[k][row].length - 1;
                    for (int j = 0; j < column; j++) {
                        sb.append(tensor1.element3D[k][row][j]).append(", ");
                    }
                    sb.append(tensor1.element3D[k][row][column]).append("]");
                    sb.append("]");
                }
                sb.append("\n[");
                row = tensor1.element3D[length].length - 1;
                for (int i = 0; i < row; i++) {
                    sb.append("\n[");
                    column = tensor1.element3D[length][i].length - 1;
                    for (int j = 0; j < column; j++) {
                        sb.append(tensor1.element3D[length][i][j]).append(", ");
                    }
                    sb.append(tensor1.element3D[length][i][column]).append("]");
                }
                sb.append("\n[");
                column = tensor1.element3D[length][row].length - 1;
                for (int j = 0; j < column; j++) {
                    sb.append(tensor1.element3D[length][row][j]).append(", ");
                }
                sb.append(tensor1.element3D[length][row][column]).append("]");
                sb.append("]");
                sb.append("]");
                break;
            default:
                break;
        }
        return sb.toString();
    }
    @Override
    public String getForm() {
        IntegerTensor tensor1 = this;
        if (!checkRank(tensor1)) {
            return "Rank Error";
        }
        StringBuilder sb = new StringBuilder("(");
        switch (tensor1.getRank()) {
            case Tensor.RANK0:
            case Tensor.RANK1:
                sb.append(tensor1.element1D.length).append(")");
                break;
            case Tensor.RANK2:
                sb.append(tensor1.element2D.length).append(", ");
                sb.append(tensor1.element2D[0].length).append(")");
                break;
            case Tensor.RANK3:
                sb.append(tensor1.element3D.length).append(", ");
                sb.append(tensor1.element3D[0].length).append(", ");
                sb.append(tensor1.element3D[0][0].length).append(")");
                break;
            default:
                break;
        }
        return sb.toString();
    }
    @Override
    public int getLength(int order) {
        IntegerTensor tensor1 = this;
        int length = -1;
        switch (tensor1.getRank()) {
            case Tensor.RANK0:
                length = tensor1.element1D.length;
                break;
            case Tensor.RANK1:
                length = tensor1.element1D.length;
                break;
            case Tensor.RANK2:
                switch (order) {
                    case Tensor.DIM_1ST:
                        length = tensor1.element2D.length;
                        break;
                    case Tensor.DIM_2ND:
                        length = tensor1.element2D[0].length;
                        break;
                    default:
                        length = -1;
                        break;
                }
                break;
            case Tensor.RANK3:
                switch (order) {
                    case Tensor.DIM_1ST:
                        length = tensor1.element3D.length;
                        break;
                    case Tensor.DIM_2ND:
                        length = tensor1.element3D[0].length;
                        break;
                    case Tensor.DIM_3RD:
                        length = tensor1.element3D[0][0].length;
                        break;
                    default:
                        length = -1;
                        break;
                }
                break;
            default:
                break;
        }
        return length;
    }
    @Override
    public int[] getLength() {
        IntegerTensor original = this;
        int[] lengthVec = null;
        switch (original.getRank()) {
            case Tensor.RANK0:
                lengthVec = new int[1];
                lengthVec[0] = original.element1D.length;
                break;
            case Tensor.RANK1:
                lengthVec = new int[1];
                lengthVec[0] = original.element1D.length;
                break;
            case Tensor.RANK2:
                lengthVec = new int[2];
                lengthVec[0] = original.element2D.length;
                lengthVec[1] = original.element2D[0].length;
                break;
            case Tensor.RANK3:
                lengthVec = new int[3];
                lengthVec[0] = original.element3D.length;
                lengthVec[1] = original.element3D[0].length;
                lengthVec[2] = original.element3D[0][0].length;
                break;
            default:
                break;
        }
        return lengthVec;
    }

    /**
     * These accessors index the array for their own arity directly, so calling one that does not
     * match the tensor's rank hits a null array and throws NullPointerException.
     */
    public int getElement(int row) {
        return this.element1D[row];
    }
    public void setElement(int row, int value) {
        this.element1D[row] = value;
    }

    public int getElement(int row, int column) {
        return this.element2D[row][column];
    }
    public void setElement(int row, int column, int value) {
        this.element2D[row][column] = value;
    }

    public int getElement(int length, int row, int column) {
        return this.element3D[length][row][column];
    }
    public void setElement(int length, int row, int column, int value) {
        this.element3D[length][row][column] = value;
    }

    @Override
    public IntegerTensor shallowCopy() {
        int row = getLength(Tensor.DIM_1ST);
        int col = getLength(Tensor.DIM_2ND);
        return new IntegerTensor(row, col, 0);
    }
    @Override
    public IntegerTensor deepCopy() {
        IntegerTensor result = shallowCopy();
        int row = getLength(Tensor.DIM_1ST);
        int col = getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            System.arraycopy(this.element2D[i], 0, result.element2D[i], 0, col);
        }
        return result;
    }

    /**
     * Copies slice rowNumber of the rank-3 original into this matrix. This must already be a
     * rank-2 tensor with at least as many rows and columns as the original's second and third
     * dimensions.
     */
    public void getSubTensor(IntegerTensor original, int rowNumber) {
        int row = original.getLength(Tensor.DIM_2ND);
        int col = original.getLength(Tensor.DIM_3RD);
        for (int i = 0; i < row; i++) {
            System.arraycopy(original.element3D[rowNumber][i], 0, this.element2D[i], 0, col);
        }
    }
    /**
     * Copies the rank-2 original into slice rowNumber of this rank-3 tensor, the reverse of
     * getSubTensor. The slice must be at least as large as the original.
     */
    public void setSubTensor(IntegerTensor original, int rowNumber) {
        int row = original.getLength(Tensor.DIM_1ST);
        int col = original.getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            System.arraycopy(original.element2D[i], 0, this.element3D[rowNumber][i], 0, col);
        }
    }
    /**
     * Matrix product written into this, which must already be sized rows of tensor0 by columns of
     * tensor1. If checkRankDot rejects the operands, or if tensor0's column count differs from
     * tensor1's row count, the method logs and returns without writing to this.
     */
    public void dot(IntegerTensor tensor0, IntegerTensor tensor1) {
        IntegerTensor result = this;
        if (!checkRankDot(tensor0, tensor1)) {
            LogEditor.print("***** ERROR ***** IntegerTensor.dot(): ");
            result = null;
            return;
        }
        int elementNum = tensor0.getLength(Tensor.DIM_2ND);
        if (elementNum != tensor1.getLength(Tensor.DIM_1ST)) {
            LogEditor.print("***** ERROR ***** IntegerTensor.dot(): ");
            LogEditor.print("Numbers of tensor0.Column and tensor1.row are not equal.");
            result = null;
            return;
        }
        int row = tensor0.getLength(Tensor.DIM_1ST);
        int col = tensor1.getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // For a 2-by-3 tensor0 and a 3-by-2 tensor1, result[0][0] = t0[0][0]*t1[0][0] +
                // t0[0][1]*t1[1][0] + t0[0][2]*t1[2][0]. Integer sums wrap around silently on
                // overflow.
                int sum = 0;
                for (int k = 0; k < elementNum; k++) {
                    sum += tensor0.element2D[i][k] * tensor1.element2D[k][j];
                }
                result.element2D[i][j] = sum;
            }
        }
    }
    /**
     * Element-wise sum into this. When checkRank2 rejects the three tensors, this tensor's
     * element2D is set to null, which later element access on it will hit.
     */
    public void add(IntegerTensor tensor0, IntegerTensor tensor1) {
        IntegerTensor result = this;
        boolean valid = checkRank2(result, tensor0, tensor1);
        if (!valid) {
            result.element2D = null;
            return;
        }
        int row = tensor0.getLength(Tensor.DIM_1ST);
        int col = tensor0.getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                result.element2D[i][j] = tensor0.element2D[i][j] + tensor1.element2D[i][j];
            }
        }
    }
    /**
     * Element-wise difference tensor0 - tensor1, with the same checkRank2 handling as add.
     */
    public void sub(IntegerTensor tensor0, IntegerTensor tensor1) {
        IntegerTensor result = this;
        boolean valid = checkRank2(result, tensor0, tensor1);
        if (!valid) {
            result.element2D = null;
            return;
        }
        int row = tensor0.getLength(Tensor.DIM_1ST);
        int col = tensor0.getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                result.element2D[i][j] = tensor0.element2D[i][j] - tensor1.element2D[i][j];
            }
        }
    }
    /**
     * Element-wise product. Unlike add and sub, the loop bounds come from this tensor's own shape
     * instead of tensor0's.
     */
    public void mul(IntegerTensor tensor0, IntegerTensor tensor1) {
        IntegerTensor result = this;
        boolean valid = checkRank2(result, tensor0, tensor1);
        if (!valid) {
            result.element2D = null;
            return;
        }
        int row = getLength(Tensor.DIM_1ST);
        int col = getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                result.element2D[i][j] = tensor0.element2D[i][j] * tensor1.element2D[i][j];
            }
        }
    }
    /**
     * Element-wise integer quotient, which truncates toward zero, so 7 / 2 gives 3 and -7 / 2
     * gives -3.
     */
    public void div(IntegerTensor tensor0, IntegerTensor tensor1) {
        IntegerTensor result = this;
        boolean valid = checkRank2(result, tensor0, tensor1);
        if (!valid) {
            result.element2D = null;
            return;
        }
        int row = tensor0.getLength(Tensor.DIM_1ST);
        int col = tensor0.getLength(Tensor.DIM_2ND);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                int divisor = tensor1.element2D[i][j];
                // The break leaves only the column loop, so later rows are still divided before
                // the final check clears the result.
                if (divisor == 0) {
                    LogEditor.print("***** ERROR ***** IntegerTensor.div(): ");
                    LogEditor.print("Divide by (nearly) zerro.");
                    valid = false;
                    break;
                }
                result.element2D[i][j] = tensor0.element2D[i][j] / divisor;
            }
        }
        // If the zero check failed, element2D ends up null.
        if (!valid) {
            result.element2D = null;
        }
    }
}
