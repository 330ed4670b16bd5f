/*
 * Holds dense double arrays of rank 1, 2 or 3, and provides arithmetic, statistics, activation and
 * update steps that mostly work on rank-2 data shaped as matrices or single-column vectors. The
 * shared instance DT has no arrays and acts as a factory: its tensor(...) overloads call the
 * protected constructors, which allocate one of element1D, element2D or element3D and set rank to
 * match. Most operations write into the receiver's existing element2D, so the caller must first
 * allocate a result tensor of the right shape and then call dot, add, sigmoid and the like on it.
 * loadtxt and savetxt move rank-2 data through comma-separated text via LogEditor, and shape or
 * length problems are reported through LogEditor.print instead of being thrown.
 */
package tensor;

import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

import util.DJ;
import util.LogEditor;

public class DoubleTensor extends Tensor {
	/**
	 * Built by the private constructor, so none of its element arrays exist. Call on it only
	 * methods that take their data from arguments or allocate new tensors, such as tensor(...),
	 * loadtxt and gaussianRandom.
	 */
	public static final DoubleTensor DT = new DoubleTensor();

	/**
	 * The constructors allocate only the array that matches rank: element1D for rank 0 and 1,
	 * element2D for rank 2, and element3D, indexed [length][row][column], for rank 3. The other
	 * two stay null.
	 */
	double[] element1D;
	double[][] element2D;
	double[][][] element3D;

	/**
	 * File used by loadtxt() and savetxt() when no name is given.
	 */
	public static final String DEFAULT_FILE_NAME = "DoubleTensor_txt.csv";

	/**
	 * Leaves all three arrays null. gaussianRandom uses it and then sets rank and element2D
	 * itself.
	 */
	private DoubleTensor() {}

	/**
	 * Fills every slot with anyValue. A length of 0 or 1 is downgraded to rank 0, so a single
	 * value is held as a one-element element1D.
	 */
	protected DoubleTensor(int row, double anyValue) {
		rank=1;
		element1D = new double[row];
		for(int i=0; i<row; i++) {
			element1D[i] = anyValue;
		}
		if(element1D.length <=1) {rank=0;}
	}
	/**
	 * Reads up to row comma-separated values in order and ignores extra tokens. Missing positions
	 * become 0.0 and are counted. For example, row=3 with "1, 2" gives [1.0, 2.0, 0.0] and logs
	 * one lacking element. A non-numeric token makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	protected DoubleTensor(int row, String elementStr) {
		boolean errorFlag = false;
		int lackOfElement = 0;
		rank=1;
		element1D = new double[row];
		StringTokenizer elementToken = new StringTokenizer(elementStr, ",");
		for(int i=0; i<row; i++) {
			if(elementToken.hasMoreTokens()) {
				// Trimming lets spaced input such as "1, 2" parse.
				element1D[i] = Double.parseDouble(elementToken.nextToken().trim());
			} else {
				errorFlag = true;
				lackOfElement++;
				element1D[i] = 0.0;
			}
		}
		if(element1D.length <=1) {
			rank =0;
		}
		if(errorFlag) {
			LogEditor.print("***** ERROR ***** DoubleTensor");
			LogEditor.print(" Element string is too short. Need:" + row);
			LogEditor.print(" Number of lacked elements is " + lackOfElement + ".");
			// element1D[0] exists here because errorFlag can only be set when row is at least 1.
			LogEditor.print(" First element:[0]=" + element1D[0]);
		}
	}
	/**
	 * Copies the list by unboxing each entry. A list of size 0 or 1 gives rank 0.
	 */
	protected DoubleTensor(ArrayList<Double> elementList) {
		rank=1;
		int row = elementList.size();
		element1D = new double[row];
		for(int i=0; i<row; i++) {
			element1D[i]=elementList.get(i);
		}
		if(element1D.length<=1) {rank=0;}
	}

	/**
	 * Unlike the rank-1 constructors, a 1x1 shape keeps rank 2.
	 */
	protected DoubleTensor(int row, int column, double anyValue) {
		rank=2;
		element2D = new double[row][column];
		for(int i=0; i<row; i++) {
			for(int j=0; j<column; j++) {
				element2D[i][j] = anyValue;
			}
		}
	}
	/**
	 * Tokens fill the matrix row by row. For example, a 2x2 shape with "1,2,3" gives [[1,2],[3,0]]
	 * and logs one lacking element.
	 */
	protected DoubleTensor(int row, int column, String elementStr) {
		boolean errorFlag = false;
		int lackOfElement = 0;
		rank=2;
		element2D = new double[row][column];
		StringTokenizer elementToken = new StringTokenizer(elementStr, ",");
		for(int i=0; i<row; i++) {
			for(int j=0; j<column; j++) {
				if(elementToken.hasMoreTokens()) {
					element2D[i][j] = Double.parseDouble(elementToken.nextToken().trim());
				} else {
					errorFlag = true;
					lackOfElement++;
					element2D[i][j] = 0.0;
				}
			}
		}
		if(errorFlag) {
			LogEditor.print("***** ERROR ***** DoubleTensor");
			LogEditor.print(" Element string is too short. Need:" + row*column);
			LogEditor.print(" Number of lacked elements is " + lackOfElement + ".");
			LogEditor.print(" First element:[0][0]=" + element2D[0][0]);
		}
	}
	/**
	 * Reads the flat list in row-major order at index i*column+j. With column=3, element (1,2)
	 * comes from index 5. A list shorter than row*column throws IndexOutOfBoundsException, and
	 * extra entries are ignored.
	 */
	protected DoubleTensor(int row, int column, ArrayList<Double> eleList) {
		rank =2;
		element2D= new double[row][column];
		for(int i=0; i<row; i++) {
			for(int j=0; j<column; j++) {
				element2D[i][j] = eleList.get(i*column + j);
			}
		}
	}

	/**
	 * The first index selects a row-by-column slice, so the layout is [length][row][column].
	 */
	protected DoubleTensor(int length, int row, int column, double anyValue) {
		rank=3;
		element3D = new double[length][row][column];
		for(int k=0; k<length; k++) {
			for(int i=0; i<row; i++) {
				for(int j=0; j<column; j++) {
					element3D[k][i][j] = anyValue;
				}
			}
		}
	}
	/**
	 * The last index varies fastest: tokens fill a row's columns, then the rows of a slice, then
	 * the next slice.
	 */
	protected DoubleTensor(int length, int row, int column, String  elementStr) {
		boolean errorFlag = false;
		int lackOfElement = 0;
		rank=3;
		element3D = new double[length][row][column];
		StringTokenizer elementToken = new StringTokenizer(elementStr, ",");
		for(int k=0; k<length; k++) {
			for(int i=0; i<row; i++) {
				for(int j=0; j<column; j++) {
					if(elementToken.hasMoreTokens()) {
						element3D[k][i][j] = Double.parseDouble(elementToken.nextToken().trim());
					} else {
						errorFlag = true;
						lackOfElement++;
						element3D[k][i][j] = 0.0;
					}
				}
			}
		}
		if(errorFlag) {
			LogEditor.print("***** ERROR ***** DoubleTensor");
			LogEditor.print(" Element string is too short. Need:" + length*row*column);
			LogEditor.print(" Number of lacked elements is " + lackOfElement + ".");
			LogEditor.print(" First element:[0][0][0]=" + element3D[0][0][0]);
		}
	}

	//-----     Tensor     -----------------------------
	public DoubleTensor tensor() {
		// Gives a rank-0 tensor holding the single value 0.0.
		return new DoubleTensor(1,0.0D);
	}
	public DoubleTensor tensor(double anyValue) {
		return new DoubleTensor(1, anyValue);
	}
	/**
	 * Only the first token is used, because the length is 1. For example, "4,5" gives a rank-0
	 * tensor holding 4.0.
	 */
	public DoubleTensor tensor(String elementStr) {
		return new DoubleTensor(1, elementStr);
	}

	public DoubleTensor tensor(int row) {
		// Rank 1 unless row is 0 or 1, in which case the constructor sets rank 0.
		return new DoubleTensor(row, 0.0D);
	}
	public DoubleTensor tensor(int row, double anyValue) {
		return new  DoubleTensor(row, anyValue);
	}
	public DoubleTensor tensor(int row, String elementStr) {
		return new  DoubleTensor(row, elementStr);
	}
	public DoubleTensor tensor(ArrayList<Double> elementList) {
		return new DoubleTensor(elementList);
	}

	public DoubleTensor tensor(int row, int column) {
		return new DoubleTensor(row, column, 0.0D);
	}
	public DoubleTensor tensor(int row, int column, double anyValue) {
		return new DoubleTensor(row, column, anyValue);
	}
	public DoubleTensor tensor(int row, int column, String elementStr) {
		return new DoubleTensor(row, column, elementStr);
	}
	public DoubleTensor tensor(int row, int column, ArrayList<Double> elementList) {
		return new DoubleTensor(row, column, elementList);
	}

	public DoubleTensor tensor(int length, int row, int column) {
		return new DoubleTensor(length, row, column, 0.0D);
	}
	public DoubleTensor tensor(int length, int row, int column, double anyValue) {
		return new DoubleTensor(length, row, column, anyValue);
	}
	public DoubleTensor tensor(int length,int row, int column, String elementString) {
		return new DoubleTensor(length, row, column, elementString);
	}

	//-----     Random     -----------------------------
	public DoubleTensor gaussianRandom(int row, int column, double width) {
		// Each element is width times a standard normal draw from the Random returned by
		// DJ.getRandom(), so width acts as the standard deviation. For example, width 0.01 gives
		// values mostly within about plus or minus 0.03.
		DoubleTensor randomTensor= new DoubleTensor();
		randomTensor.rank = 2;
		randomTensor.element2D = new double[row][column];
		for(int i=0; i<row; i++) {
			for(int j=0; j<column; j++) {
				double wVal = width*DJ.getRandom().nextGaussian();
				randomTensor.element2D[i][j] = wVal;
			}
		}
		return randomTensor;
	}

	/**
	 * Overwrites column 0 of this rank-2 tensor with a mask. Each row becomes 0.0 with probability
	 * dropOutRate and 1.0 otherwise. A rate of 0 keeps every row and a rate of 1 zeroes every row,
	 * because nextDouble is always below 1. A new Random is created on each call, independent of
	 * DJ.getRandom().
	 */
	public void getDropOut(double dropOutRate) {
		DoubleTensor result = this;
		int nodeNum = result.getLength(Tensor.DIM_1ST);
		Random dropOutRandom = new Random();
		for(int i=0; i<nodeNum; i++) {
			double randomVal= dropOutRandom.nextDouble();
			if(randomVal < dropOutRate) {
				result.setElement(i,0, 0.0D);
			} else {
				result.setElement(i,0, 1.0D);
			}
		}
	}

	//Load
	@Override
	public DoubleTensor loadtxt() {
		// Delegates with DEFAULT_FILE_NAME.
		return loadtxt(DEFAULT_FILE_NAME);
	}

	/**
	 * The column count comes from the first line only. Values from all lines are appended to one
	 * flat list and reshaped row-major into rowNum by columnNum. For example, the lines "1,2," and
	 * "3,4," give a 2x2 tensor. An empty file returns null.
	 */
	@Override
	public DoubleTensor loadtxt(String file) {
		ArrayList<String> stringList = LogEditor.getText(file);
		int rowNum = stringList.size();
		if(rowNum<1) {
			LogEditor.print("***** ERROR ***** DoubleTensor.loadtxt():");
			LogEditor.print(" Number of row: " + rowNum + " < 1");
			return null;
		}
		ArrayList<Double> tensorList = new ArrayList<Double>();
		String lineString = stringList.get(0);
		loadLine(lineString, tensorList);
		int columnNum= tensorList.size();
		for(int i=1; i<rowNum; i++) {
			lineString = stringList.get(i);
			loadLine(lineString, tensorList);
		}
		DoubleTensor doubleTensor = new DoubleTensor(rowNum,columnNum,tensorList);
		return doubleTensor;
	}
	/**
	 * StringTokenizer merges adjacent commas and ignores a trailing one, so the empty-token
	 * warning fires only for whitespace-only tokens, as in "1, ,2". Such tokens are skipped rather
	 * than stored as 0.0.
	 */
	private void loadLine(String lineString, ArrayList<Double> tensorList) {
		StringTokenizer lineToken = new StringTokenizer(lineString, ",");
		while(lineToken.hasMoreTokens()) {
			String nextStr = lineToken.nextToken().trim();
			if("".equals(nextStr)) {
				LogEditor.print("***** WARNING ***** DoubleTensor.loadtxt():");
				LogEditor.print(" Next token in a lineString is void.");
				continue;
			}
			double d= Double.parseDouble(nextStr);
			tensorList.add(d);
		}
	}

	//Save
	@Override
	public boolean savetxt() {
		// Delegates with DEFAULT_FILE_NAME.
		return savetxt(DEFAULT_FILE_NAME);
	}

	@Override
	public boolean savetxt(String file) {
		if(!(this instanceof DoubleTensor)) {
			LogEditor.print("***** ERROR ***** DoubleTensor.savetxt():");
			LogEditor.print("Given tensor is not instance of DoubleTensor.");
			return false;
		}
		DoubleTensor original = this;
		// Only rank-2 tensors are written. Rank 0, 1 and 3 are rejected with false, and no file is
		// touched.
		if(original.rank != Tensor.RANK2) {
			LogEditor.print("***** ERROR ***** DoubleTensor.savetxt():");
			LogEditor.print(" Rank: " + rank + " != 2");
			return false;
		}
		ArrayList<String> strList = new ArrayList<String>();
		int row = original.getLength(Tensor.DIM_1ST);
		int col = original.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				// Every value is followed by a comma, including the last one in a row; each row
				// ends with a line end, so loadtxt reads it back as one row.
				strList.add(String.valueOf(original.element2D[i][j]));
				strList.add(",");
			}
			strList.add("\n");
		}
		// LogEditor.saveText receives the values, commas and line ends as separate pieces in
		// output order.
		LogEditor.saveText(strList, file);
		return true;
	}

	/**
	 * The text starts with a line end and an opening bracket, and each row sits on its own line.
	 * For example, [[1,2],[3,4]] prints as a line end, "[", then "[1.0, 2.0]" and "[3.0, 4.0]]" on
	 * the following lines. A rank-1 [1,2,3] prints as "[1.0, 2.0, 3.0]" after the leading line
	 * end.
	 */
	@Override
	public String toString() {
		DoubleTensor tensor1 = this;
		if(!checkRank(tensor1)) {return "Rank Error";}
		StringBuilder sb = new StringBuilder("\n[");
		int row =0;
		int column =0;
		int length =0;
		switch(tensor1.getRank()) {
			case Tensor.RANK0:
			case Tensor.RANK1:
				// Prints every element but the last with a trailing ", ", then closes with the
				// last one. An empty array prints as "[]".
				row = tensor1.element1D.length-1;
				for(int i=0; i<row; i++) {
					sb.append(tensor1.element1D[i]).append(", ");
				}
				if(row >= 0) {sb.append(tensor1.element1D[row]);}
				sb.append("]");
				break;
			case Tensor.RANK2:
				// Every row before the last is written in the loop. The last row is written after
				// it so that the closing bracket of the whole matrix follows it directly.
				row = tensor1.element2D.length -1;
				for(int i=0; i<row; i++) {
					sb.append("\n[");
					column = tensor1.element2D[i].length -1;
					for(int j=0; j<column; j++) {
						sb.append(tensor1.element2D[i][j]).append(", ");
					}
					sb.append(tensor1.element2D[i][column]).append("]");
				}
				sb.append("\n[");
				column = tensor1.element2D[row].length -1;
				for(int j=0; j<column; j++) {
					sb.append(tensor1.element2D[row][j]).append(", ");
				}
				sb.append(tensor1.element2D[row][column]).append("]");
				sb.append("]");
				 break;
			case Tensor.RANK3:
				// Repeats the rank-2 layout one level up. Each slice gets its own brackets, and
				// the last slice is written outside the loop before the final bracket.
				length = tensor1.element3D.length-1;
				for(int k=0; k<length; k++) {
					sb.append("\n[");
					row =tensor1.element3D[k].length-1;
					for(int i=0; i<row; i++) {
						sb.append("\n[");
						column = tensor1.element3D[k][i].length-1;
						for(int j=0; j<column; j++) {
							sb.append(tensor1.element3D[k][i][j]).append(", ");
						}
						sb.append(tensor1.element3D[k][i][column]).append("]");
					}
					sb.append("\n[");
					column = tensor1.element3D[k][row].length-1;
					for(int j=0; j<column; j++) {
						sb.append(tensor1.element3D[k][row][j]).append(", ");
					}
					sb.append(tensor1.element3D[k][row][column]).append("]");
					sb.append("]");
				}
				sb.append("\n[");
				row = tensor1.element3D[length].length-1;
				for(int i=0; i<row; i++) {
					sb.append("\n[");
					column = tensor1.element3D[length][i].length-1;
					for(int j=0; j<column; j++) {
						sb.append(tensor1.element3D[length][i][j]).append(", ");
					}
					sb.append(tensor1.element3D[length][i][column]).append("]");
				}
				sb.append("\n[");
				column = tensor1.element3D[length][row].length-1;
				for(int j=0; j<column; j++) {
					sb.append(tensor1.element3D[length][row][j]).append(", ");
				}
				sb.append(tensor1.element3D[length][row][column]).append("]");
				sb.append("]");
				sb.append("]");
				 break;
		}
		return sb.toString();
	}
	/**
	 * Reads the inner sizes from the first sub-array only, so the text is accurate only for
	 * rectangular data. For example, a 2x3x4 tensor gives "(2, 3, 4)" and a 3x1 tensor gives "(3,
	 * 1)".
	 */
	@Override
	public String getForm() {
		DoubleTensor tensor1 = this;
		if(!checkRank(tensor1)) {return "Rank Error";}
		StringBuilder sb = new StringBuilder("(");
		switch(tensor1.getRank()) {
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
		}
		return sb.toString();
	}

	/**
	 * For rank 0 and 1, order is ignored and the array length is returned. For higher ranks, an
	 * order the rank does not have returns -1. Inner lengths come from the first sub-array.
	 */
	@Override
	public int getLength(int order) {
		DoubleTensor tensor1 = this;
		int length = -1;
		switch(tensor1.getRank()) {
			case Tensor.RANK0:
				length = tensor1.element1D.length;
				break;
			case Tensor.RANK1:
				length = tensor1.element1D.length;
				break;
			case Tensor.RANK2:
				switch(order) {
					case Tensor.DIM_1ST:
						length = tensor1.element2D.length;
						 break;
					case Tensor.DIM_2ND:
						length = tensor1.element2D[0].length;
						 break;
					default:
						length = -1;
				}
				 break;
			case Tensor.RANK3:
				switch(order) {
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
				}
				 break;
		}
		return length;
	}
	/**
	 * Returns one length per dimension, or null when the rank matches none of the cases.
	 */
	@Override
	public int[] getLength() {
		DoubleTensor original = this;
		int[] lengthVec = null;
		switch(original.getRank()) {
			case Tensor.RANK0:
				lengthVec = new int[1];
				lengthVec[0] =  original.element1D.length; 
				 break;
			case Tensor.RANK1:
				lengthVec = new int[1];
				lengthVec[0] = original.element1D.length;
				 break;
			case Tensor.RANK2:
				lengthVec = new int[2];
				lengthVec[0] =original.element2D.length;
				lengthVec[1] = original.element2D[0].length;
				 break;
			case Tensor.RANK3:
				lengthVec = new int[3];
				lengthVec[0] = original.element3D.length;
				lengthVec[1] = original.element3D[0].length;
				lengthVec[2] = original.element3D[0][0].length;
				 break;
		}
		return lengthVec;
	}

	/**
	 * The accessors index the arrays directly with no rank check. Using an overload that does not
	 * match the rank hits a null array and throws NullPointerException.
	 */
	public double getElement(int row) {
		return element1D[row];
	}
	public void setElement(int row, double value) {
		element1D[row] = value;
	}
	public double getElement(int row, int column) {
		return element2D[row][column];
	}
	public void setElement(int row, int column, double value) {
		element2D[row][column] = value;
	}
	public double getElement(int length, int row, int column) {
		return element3D[length][row][column];
	}
	public void setElement(int length, int row, int column, double value) {
		element3D[length][row][column] = value;
	}

	/**
	 * Returns a new zero-filled rank-2 tensor with this tensor's row and column counts. No values
	 * are carried over; deepCopy fills them in afterwards.
	 */
	@Override
	public DoubleTensor shallowCopy() {
		int row = getLength(Tensor.DIM_1ST);
		int col = getLength(Tensor.DIM_2ND);
		return new DoubleTensor(row, col, 0.0D);
	}
	@Override
	public DoubleTensor deepCopy() {
		DoubleTensor result = shallowCopy();
		int row = getLength(Tensor.DIM_1ST);
		int col = getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			System.arraycopy(this.element2D[i], 0, result.element2D[i], 0, col);
		}
		return result;
	}
	/**
	 * Returns column 0 of a rank-2 tensor as floats. Narrowing to float can lose precision.
	 */
	public float[] getVector() {
		DoubleTensor original = this;
		int length = original.getLength(Tensor.DIM_1ST);
		float [] dataSet = new float[length];
		for(int i=0; i<length; i++) {
			dataSet[i] = (float)original.element2D[i][0];
		}
		return dataSet;
	}
	/**
	 * Copies slice rowNumber of the rank-3 original into this rank-2 tensor. This tensor must
	 * already have at least as many rows and columns as the slice.
	 */
	public void getSubTensor(DoubleTensor original, int rowNumber) {
		int row = original.getLength(Tensor.DIM_2ND);
		int col = original.getLength(Tensor.DIM_3RD);
		for(int i=0; i<row; i++) {
			System.arraycopy(original.element3D[rowNumber][i], 0, this.element2D[i], 0, col);
		}
	}
	/**
	 * Copies the rank-2 original into slice rowNumber of this rank-3 tensor. The slice must be at
	 * least as large as the original.
	 */
	public void setSubTensor(DoubleTensor original, int rowNumber) {
		int row = original.getLength(Tensor.DIM_1ST);
		int col = original.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			System.arraycopy(original.element2D[i], 0, this.element3D[rowNumber][i], 0, col);
		}
	}

	/**
	 * Writes the matrix product into this tensor, which must already be sized rows of tensor0 by
	 * columns of tensor1. For example, 2x3 times 3x1 gives 2x1, and each entry sums three
	 * products. On a rank or size mismatch, only a message is logged and this tensor's values are
	 * left as they were.
	 */
	public void dot(DoubleTensor tensor0, DoubleTensor tensor1) {
		DoubleTensor result = this;
		if(!checkRankDot(tensor0, tensor1)) {
			LogEditor.print("***** ERROR ***** DoubleTensor.dot(): ");
			result = null;
			return;
		}
		int elementNum = tensor0.getLength(Tensor.DIM_2ND);
		if(elementNum != tensor1.getLength(Tensor.DIM_1ST)) {
			LogEditor.print("***** ERROR ***** DoubleTensor.dot(): ");
			LogEditor.print("Numbers of tensor0.Column and tensor1.row are not equal.");
			result = null;
			return;
		}
		int row = tensor0.getLength(Tensor.DIM_1ST);
		int col = tensor1.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				// The sum restarts for each entry, so old values in the result are overwritten
				// rather than added to.
				double sum = 0.0D;
				for(int k=0; k<elementNum; k++) {
					sum = sum + tensor0.element2D[i][k]*tensor1.element2D[k][j];
				}
				result.element2D[i][j] = sum;
			}
		}
	}

	/**
	 * Adds element by element, with bounds taken from tensor0. The receiver may be tensor0 or
	 * tensor1, because each element is read before the same position is written.
	 */
	public void add(DoubleTensor tensor0, DoubleTensor tensor1) {
		DoubleTensor result = this;
		// checkRank2 returns true when the ranks fit. On false, this
		// tensor's element2D is set to null and must be rebuilt before reuse.
		boolean valid = checkRank2(result, tensor0, tensor1);
		if(!valid) {
			element2D = null;
			return;
		}
		int row = tensor0.getLength(Tensor.DIM_1ST);
		int col = tensor0.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				result.element2D[i][j] = tensor0.element2D[i][j] + tensor1.element2D[i][j];
			}
		}
	}
	/**
	 * Subtracts tensor1 from tensor0 element by element. Like add, it works in place on either
	 * operand.
	 */
	public void sub(DoubleTensor tensor0, DoubleTensor tensor1) {
		DoubleTensor result = this;
		boolean valid = checkRank2(result, tensor0, tensor1);
		if(!valid) {
			result.element2D = null;
			return;
		}
		int row = tensor0.getLength(Tensor.DIM_1ST);
		int col = tensor0.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				result.element2D[i][j] = tensor0.element2D[i][j] - tensor1.element2D[i][j];
			}
		}
	}

	/**
	 * Multiplies element by element, not as a matrix product (dot does that). This can apply a
	 * dropout mask column, for example.
	 */
	public void mul(DoubleTensor tensor0, DoubleTensor tensor1) {
		DoubleTensor result = this;
		boolean valid = checkRank2(result, tensor0, tensor1);
		if(!valid) {
			result.element2D = null;
			return;
		}
		int row = tensor0.getLength(Tensor.DIM_1ST);
		int col = tensor0.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				result.element2D[i][j] = tensor0.element2D[i][j] * tensor1.element2D[i][j];
			}
		}
	}
	public void div(DoubleTensor tensor0, DoubleTensor tensor1) {
		DoubleTensor result = this;
		// Tensors that fail the rank check are not divided; the result is nulled, as in mul.
		boolean valid = checkRank2(result, tensor0, tensor1);
		if(!valid) {
			result.element2D = null;
			return;
		}
		// As in add, the receiver may alias either operand, because each quotient is written only
		// after its inputs are read.
		int row = tensor0.getLength(Tensor.DIM_1ST);
		int col = tensor0.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				double divisor = tensor1.element2D[i][j];
				// Divisors with magnitude below this threshold count as zero. On the first such
				// element, only the inner loop ends; later rows are still computed. The result
				// array is then nulled at the end because valid is false.
				if((divisor>-4.9406564584124654e-304) && (divisor<4.9406564584124654e-304)) {
					LogEditor.print("***** ERROR ***** DoubleTensor.div(): ");
					LogEditor.print("Divide by (nearly) zerro.");
					valid = false;
					break;
				}
				result.element2D[i][j] = tensor0.element2D[i][j] / divisor;
			}
		}
		// On a zero divisor the whole result array is discarded, including elements already written.
		// Callers must check element2D for null after div().
		if(!valid) {result.element2D= null;}
	}

	/**
	 * Computes on original alone; this tensor's own data is not used.
	 */
	public double average(DoubleTensor original) {
		return original.average();
	}
	/**
	 * Takes the mean over every element of element2D, so it needs rank-2 data. A null element2D
	 * gives NaN.
	 */
	public double average() {
		DoubleTensor original = this;
		if(original.element2D == null) {
			LogEditor.print("***** ERROR ***** DoubleTensor.avarage(): ");
			LogEditor.print("element2D is null.");
			return Double.NaN;
		}
		double sum=0.0D;
		int row = original.getLength(Tensor.DIM_1ST);
		int col = original.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				sum += original.element2D[i][j];
			}
		}
		int elementNumber = row*col;
		// With zero columns, the sum stays 0.0, so this branch is skipped and the division below
		// yields NaN.
		if((sum != 0.0D) && (elementNumber <= 0)) {
			LogEditor.print("***** ERROR ***** DoubleTensor.avarage(): ");
			LogEditor.print("Length of element2D <= 0.");
			return Double.NaN;
		}
		double average = sum/elementNumber;
		return average;
	}
	/**
	 * Computes on original alone; this tensor's own data is not used.
	 */
	public double stdDev(DoubleTensor original) {
		return original.stdDev();
	}
	/**
	 * Returns the population standard deviation, dividing by the element count rather than count
	 * minus one. For example, the values 1 and 3 have mean 2 and squared differences summing to 2;
	 * dividing by 2 and taking the square root gives 1.
	 */
	public double stdDev() {
		DoubleTensor original = this;
		if(original.element2D == null) {
			LogEditor.print("***** ERROR ***** DoubleTensor.stdDev(): ");
			LogEditor.print("element2D is null.");
			return Double.NaN;
		}
		double average = original.average();
		double sum = 0.0D;
		int row = original.getLength(Tensor.DIM_1ST);
		int col = original.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				double diff =original.element2D[i][j] - average;
				sum += diff*diff;
			}
		}
		int elementNumber = row*col;
		if((sum != 0.0D) && (elementNumber <= 0)) {
			LogEditor.print("***** ERROR ***** DoubleTensor.stdDev(): ");
			LogEditor.print("Length of element2D <= 0.");
			return Double.NaN;
		}
		double stdDev = Math.sqrt(sum/elementNumber);
		return stdDev;
	}
	/**
	 * Returns a new tensor of z-scores, (x minus mean) divided by the deviation. The values 1 and
	 * 3 become -1 and 1. When all elements are equal, the deviation is 0, so null is returned and
	 * nothing is allocated.
	 */
	public DoubleTensor normalize() {
		DoubleTensor original = this;
		double average = original.average();
		double stdDev = original.stdDev();
		if(stdDev <= Double.MIN_VALUE) {
			LogEditor.print("***** ERROR ***** DoubleTensor.normalize(): ");
			LogEditor.print("Standard Deviation is neary Zero.");
			return null;
		}
		DoubleTensor normalizedTensor = original.shallowCopy();
		int row = original.getLength(Tensor.DIM_1ST);
		int col = original.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				double normalVal =(original.element2D[i][j] - average)/stdDev;
				normalizedTensor.element2D[i][j] = normalVal;
			}
		}
		return normalizedTensor;
	}
	/**
	 * Writes the z-scores of original into this tensor, which must have at least the same shape.
	 * When the deviation is zero, only a message is logged and this tensor keeps its values.
	 */
	public void normalize(DoubleTensor original) {
		DoubleTensor result = this;
		double average = original.average();
		double stdDev = original.stdDev();
		if(stdDev <= Double.MIN_VALUE) {
			LogEditor.print("***** ERROR ***** DoubleTensor.normalize(): ");
			LogEditor.print("Standard Deviation is neary Zero.");
			result = null;
			return;
		}
		int row = original.getLength(Tensor.DIM_1ST);
		int col = original.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				double normalVal =(original.element2D[i][j] - average)/stdDev;
				result.element2D[i][j] = normalVal;
			}
		}
	}

	/**
	 * Works on column 0 only. Negative inputs give 0.0, and zero or positive inputs give 1.0. The
	 * row count comes from original, so this tensor needs at least that many rows.
	 */
	public void step(DoubleTensor original) {
		DoubleTensor result = this;
		int elementNum = original.element2D.length;
		for(int i=0; i<elementNum; i++) {
			double uVal = original.element2D[i][0];
			double yVal;
			if(uVal<0) {
				yVal = 0.0D;
			} else {
				yVal = 1.0D;
			}
			result.element2D[i][0] = yVal;
		}
	}

	/**
	 * Applies DJ.sigmoid to each value in column 0 and writes it into the same position of this
	 * tensor.
	 */
	public void sigmoid(DoubleTensor original) {
		DoubleTensor result = this;
		int elementNum = original.element2D.length;
		for(int i=0; i<elementNum; i++) {
			double uVal = original.element2D[i][0];
			double yVal = DJ.sigmoid(uVal);
			result.element2D[i][0] = yVal;
		}
	}
	/**
	 * Turns column 0 into values that sum to 1. For example, inputs 1 and 2 give exp values of
	 * about 0.368 and 1, which sum to 1.368, so the outputs are about 0.269 and 0.731. All exp
	 * values are buffered before any output is written, so the receiver may be original.
	 */
	public void softmax(DoubleTensor original) {
		DoubleTensor result = this;
		int elementNum = original.element2D.length;
		double[] expVec = new double[elementNum];
		double sumU = 0.0D;
		// The largest input is subtracted before exp, so large inputs do not overflow to Infinity.
		double maxU = Double.NEGATIVE_INFINITY;
		for(int i=0; i<elementNum; i++) {
			maxU = Math.max(maxU, original.element2D[i][0]);
		}
		for(int i=0; i<elementNum; i++) {
			double uVal = original.element2D[i][0];
			double expU = Math.exp(uVal - maxU);
			expVec[i] = expU;
			sumU += expU;
		}
		for(int i=0; i<elementNum; i++) {
			double softmaxVal = expVec[i]/sumU;
			result.element2D[i][0] = softmaxVal;
		}
	}
	/**
	 * Works on column 0 only. Negative inputs give NaN through Math.sqrt.
	 */
	public void squareRoot(DoubleTensor original) {
		DoubleTensor result = this;
		int row = original.getLength(Tensor.DIM_1ST);
		for(int i=0; i<row; i++) {
			result.element2D[i][0] = Math.sqrt(original.element2D[i][0]);
		}
	}
	/**
	 * Updates this tensor's weights in place, adds each squared gradient to hB_W, and then clears
	 * dEdB_W. The gradient is read before it is cleared, and the clearing lets the next batch of
	 * gradients build up from zero.
	 */
	public void adaGrad(DoubleTensor dEdB_W, DoubleTensor hB_W, double eta) {
		DoubleTensor bias_weight = this;
		int row = dEdB_W.getLength(Tensor.DIM_1ST);
		int col = dEdB_W.getLength(Tensor.DIM_2ND);
		for(int i=0; i<row; i++) {
			for(int j=0; j<col; j++) {
				double dBW, h,b_w,eat_h;
				dBW = dEdB_W.element2D[i][j];
				// The squared gradient is added to the history before the step, so the first step
				// divides by |dBW|. For example, with a gradient of 2, eta=0.1 and h starting at
				// 0: h=4 and the step is 0.1/2*2=0.1. A zero gradient with zero history takes no
				// step.
				h = hB_W.element2D[i][j] + dBW*dBW;
				hB_W.element2D[i][j] = h;
				eat_h = (h > 0.0D) ? eta/Math.sqrt(h) : 0.0D;
				b_w = bias_weight.element2D[i][j] - eat_h*dBW;
				bias_weight.element2D[i][j] = b_w;
				dEdB_W.element2D[i][j] =0.0D;
			}
		}
	}

	/**
	 * Computes dE/du as dE/dy times y(1 - y), where y holds the sigmoid outputs. For example,
	 * y=0.5 and dE/dy=2 give 0.5.
	 */
	public void diffSigmoid(DoubleTensor y, DoubleTensor dEdY) {
		DoubleTensor result = this;
		int row = dEdY.getLength(Tensor.DIM_1ST);
		for(int i=0; i<row; i++) {
			double dedy= dEdY.element2D[i][0];
			double y_ = y.element2D[i][0];
			double dedu = dedy*(1 - y_)*y_;
			result.element2D[i][0] = dedu;
		}
	}

	//ReLU activation function 
	public void diffReLU(DoubleTensor u, DoubleTensor dEdY) {
		// Passes the gradient through where u is positive and writes 0.0 where u is zero or
		// negative. The row count comes from u.
		DoubleTensor result = this;
		int row = u.getLength(Tensor.DIM_1ST);
		for(int i=0; i<row; i++) {
			if(u.element2D[i][0]<=0) {
				result.element2D[i][0] = 0.0D;
			} else {
				result.element2D[i][0] = dEdY.element2D[i][0];
			}
		}
	}

	/**
	 * Adds to the element rather than overwriting it, so repeated calls sum their contributions.
	 * adaGrad resets the gradient tensor to zero after each use.
	 */
	public void addOn(int rowIndex, int colIndex, double value) {
		element2D[rowIndex][colIndex] += value;
	}
}
