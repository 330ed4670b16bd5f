/*
 * Abstract base for tensors of rank 0 to 3 whose elements live in the element1D, element2D or
 * element3D arrays of DoubleTensor or IntegerTensor. Each method that touches elements picks its
 * branch with instanceof on those two classes and casts, so other subclasses fall through to a log
 * message, a null, or no action. The rank checks log through LogEditor and return a boolean rather
 * than throwing. The shared static stopCheckFlag can turn the dot and three-matrix checks into
 * unconditional passes. transpose, transposeRow, getColumn and reshape treat the instance as the
 * destination and the argument as the source, so the caller must size the instance first.
 */
package tensor;

import util.LogEditor;

/**
 * Tensorのアブストラクトクラス
 *
 */
public abstract class Tensor {
    /**
     * Valid ranks are exactly 0 through 3; checkRank rejects anything outside that span, and
     * zeroClear and reshape switch on these values.
     */
    public static final int RANK0 = 0;
    public static final int RANK1 = 1;
    public static final int RANK2 = 2;
    public static final int RANK3 = 3;

    /**
     * Not assigned in this class, yet every check and every element loop here reads it directly,
     * so its value alone decides which element array a method touches.
     */
    protected int rank;
    
    /**
     * Values passed to getLength(dim). For a rank-2 tensor, DIM_1ST gives rows and DIM_2ND gives
     * columns. For rank 3, zeroClear takes DIM_1ST as the outermost length and DIM_3RD as the
     * innermost.
     */
    public static final int DIM_0TH = 1; //各次元の配列長格納位置
    public static final int DIM_1ST = 1;
    public static final int DIM_2ND = 2;
    public static final int DIM_3RD = 3;
    
    /**
     * Static, so one setting affects every tensor at once. While it is true, checkRankDot and
     * checkRank2 return true without checking or logging; checkRank ignores it.
     */
    private static boolean stopCheckFlag = false; // checkRank 動作用のマスターフラグ
    
    /**
     * getter 引数テンソルのrank値を返す
     * @param tensor
     * @return 
     */
    public int getRank(Tensor tensor){
        // Reads the argument's rank, not this instance's, so the receiver plays no part in the
        // result.
        return tensor.rank;
    }
    /**
     * getter インスタンスのrank値を返す
     * @return 
     */
    public int getRank(){
        return this.rank;
    }    
     /**
     * rank値が正当かどうかチェックする。
     * （if ( 0 <= rank && rank <= 3)　
     * @return 正当ならば true を返す。
     */
    public boolean checkRank() {
        // Delegates with this as the argument, so both overloads share one rule and one log
        // format.
        return checkRank(this);
    }
    /**
     * rank値が正当かどうかチェックする。
     * （if ( 0 <= rank && rank <= 3)　
     * @param tensor
     * @return 正当ならば true を返す。
     */
    public boolean checkRank(Tensor tensor) {
        // Returns true for ranks 0 to 3 and false otherwise, for example false for rank 4 or rank
        // -1, after printing three log lines. The stop flag is not consulted, so this check always
        // runs.
        boolean flag = true;
        if (tensor.rank < Tensor.RANK0 || tensor.rank > Tensor.RANK3) {
            LogEditor.print("***** ERROR ***** Tensor");
            LogEditor.print(" Rank of this tensor is " + tensor.rank + ".");
            LogEditor.print(" Rank must be less than 3.");
            flag = false;
        }
        return flag;
    }

    /**
     * インスタンスと引数テンソルのrankがともに「2」(Matrix)であることを確認する。
     * @param tensor
     * @return 
     */
    public boolean checkRankDot(Tensor tensor){
        // Calls the two-argument form on the argument, passing this first. Both tensors' ranks are
        // still checked, and the static flag is the same whichever receiver runs.
        return tensor.checkRankDot(this, tensor);
    }
    /**
     * 引数テンソル2つのrankがともに「2」(Matrix)であることを確認する。
     * @param tensor1
     * @param tensor2
     * @return 
     */
    public boolean checkRankDot(Tensor tensor1, Tensor tensor2){
        // With the global stop flag set, any pair passes, including non-matrices.
        if(stopCheckFlag) return true;
        boolean flag = true;
        // Both ranks are tested before logging, so a single message block reports the ranks of
        // both tensors.
        if(tensor1.rank != Tensor.RANK2) flag = false; 
        if(tensor2.rank != Tensor.RANK2) flag = false;
        if(flag == false){
            LogEditor.print("***** ERROR ***** Tensor");
            LogEditor.print(" Rank of this tensor1 is " + tensor1.rank + ".");
            LogEditor.print(" Rank of this tensor2 is " + tensor2.rank + ".");
            LogEditor.print(" Rank must be 2.");
        }
        return flag;
    }
    
    /**
     * 計算中のチェックERRORメッセージ表示の停止フラグを操作する
     */
    public static void setStopCheckFlag(){
        // Because the flag is static, a set without a matching resetStopCheckFlag leaves the
        // checks disabled for every tensor afterwards.
        stopCheckFlag = true;
    }
    public static void resetStopCheckFlag(){
        stopCheckFlag = false;
    }
    
     /**
     * 引数テンソルが3つとも「2」(Matrix）ランクで同じ「型」「行数」「列数」であることを確認する。
     * 
     * @param tensor1
     * @param tensor2
     * @param tensor3
     * @return 
     */
    public boolean checkRank2(Tensor tensor1, Tensor tensor2, Tensor tensor3) {
        // Checks run in a fixed order: rank, then rows, then columns, then element class. The
        // first failing stage logs and returns false, so later stages are never reported. Only the
        // final stage sets the result to true.
        boolean flag = false;
        
        if(stopCheckFlag){
            flag = true;
             return flag;
        }

        // 階数チェック
        if(tensor1.rank == Tensor.RANK2 && tensor2.rank == Tensor.RANK2 && tensor3.rank == Tensor.RANK2){
        }else{
            LogEditor.print("***** ERROR ***** Tensor.checkRank2(): ");
            LogEditor.print(" Rank of tensor is/are not 2.");
            LogEditor.print(" Rank of tensor0 is " + tensor1.rank + ".");
            LogEditor.print(" Rank of tensor1 is " + tensor2.rank + ".");
            LogEditor.print(" Rank of tensor2 is " + tensor3.rank + ".");
           return flag;
        }

        // row要素数
        int tensorLen1 = tensor1.getLength(Tensor.DIM_1ST);
        // Rows are compared first. For example, 2×3, 2×3 and 3×3 fails here, and the column check
        // is never reached.
        if(tensorLen1 == tensor2.getLength(Tensor.DIM_1ST) && tensorLen1 == tensor3.getLength(Tensor.DIM_1ST)){
        }else{
            LogEditor.print("***** ERROR ***** Tensor.checkRank2(): ");
            LogEditor.print(" Row element number of tensors are different.");
            LogEditor.print(" Tensor0 is " + tensor1.getLength(Tensor.DIM_1ST) + ".");
            LogEditor.print(" Tensor1 is " + tensor2.getLength(Tensor.DIM_1ST) + ".");
            LogEditor.print(" Tensor2 is " + tensor3.getLength(Tensor.DIM_1ST) + ".");
            return flag;
        }
        
        // column要素数
        tensorLen1 = tensor1.getLength(Tensor.DIM_2ND);
        if(tensorLen1 == tensor2.getLength(Tensor.DIM_2ND) && tensorLen1 == tensor3.getLength(Tensor.DIM_2ND)){
        }else{
            LogEditor.print("***** ERROR ***** Tensor.checkRank2(): ");
            LogEditor.print(" Column element number of tensors are different.");
            LogEditor.print(" Tensor0 is " + tensor1.getLength(Tensor.DIM_2ND) + ".");
            LogEditor.print(" Tensor1 is " + tensor2.getLength(Tensor.DIM_2ND) + ".");
            LogEditor.print(" Tensor2 is " + tensor3.getLength(Tensor.DIM_2ND) + ".");
            return flag;
        }
        // 型チェック
        if(tensor1 instanceof DoubleTensor &&
            tensor2 instanceof DoubleTensor &&
            tensor3 instanceof DoubleTensor ||
            tensor1 instanceof IntegerTensor &&
            tensor2 instanceof IntegerTensor &&
            tensor3 instanceof IntegerTensor){
            // Reached only when all three are DoubleTensor or all three are IntegerTensor. Because
            // && binds tighter than ||, a mix such as two DoubleTensor and one IntegerTensor goes
            // to the error branch.
            flag = true;
        }else{
            LogEditor.print("***** ERROR ***** Tensor.checkRank2(): ");
            LogEditor.print(" Class of tensors are different.");
            LogEditor.print(" Class of tensor0 is " + tensor1.getClass() + ".");
            LogEditor.print(" Class of tensor1 is " + tensor2.getClass() + ".");
            LogEditor.print(" Class of tensor2 is " + tensor3.getClass() + ".");
        }
        return flag;
    }
    
    /**
     * インスタンスのゼロクリア
     */
    public void zeroClear() {
        // Zeroes the element array that matches the rank in place. A rank outside 0 to 3, or a
        // class other than DoubleTensor or IntegerTensor, matches no branch and leaves the data
        // unchanged.
        switch (this.getRank()) {
        // Rank 0 falls through to rank 1, so a scalar is held in element1D and cleared over
        // getLength(DIM_1ST) entries like a vector.
        case Tensor.RANK0:
        case Tensor.RANK1:
            int len1 = this.getLength(Tensor.DIM_1ST);
            if (this instanceof DoubleTensor) {
                for (int i0 = 0; i0 < len1; i0++) {
                    ((DoubleTensor) this).element1D[i0] = 0.0d;
                }
            } else if (this instanceof IntegerTensor) {
                for (int i0 = 0; i0 < len1; i0++) {
                    ((IntegerTensor) this).element1D[i0] = 0;
                }
            }
            break;
        case Tensor.RANK2:
                // For rank 2, the outer loop runs over DIM_1ST rows and the inner loop over
                // DIM_2ND columns of element2D.
                int row = this.getLength(Tensor.DIM_1ST);
                int col = this.getLength(Tensor.DIM_2ND);
            if (this instanceof DoubleTensor) {
                for (int i0 = 0; i0 < row; i0++) {
                    for (int i1 = 0; i1 < col; i1++) {
                        ((DoubleTensor) this).element2D[i0][i1] = 0.0d;
                    }
                }
            } else if (this instanceof IntegerTensor) {
                for (int i0 = 0; i0 < row; i0++) {
                    for (int i1 = 0; i1 < col; i1++) {
                        ((IntegerTensor) this).element2D[i0][i1] = 0;
                    }
                }
            }
            break;
        case Tensor.RANK3:
                // row and col are the variables declared in the rank-2 case; a switch shares one
                // scope, so they are reassigned here rather than redeclared.
                int len3 = this.getLength(Tensor.DIM_1ST);
                row = this.getLength(Tensor.DIM_2ND);
                col = this.getLength(Tensor.DIM_3RD);
            if (this instanceof DoubleTensor) {
                for (int i0 = 0; i0 < len3; i0++) {
                    for (int i1 = 0; i1 < row; i1++) {
                        for (int i2 = 0; i2 < col; i2++) {
                            ((DoubleTensor) this).element3D[i0][i1][i2] = 0.0d;
                        }
                    }
                }
            } else if (this instanceof IntegerTensor) {
                for (int i0 = 0; i0 < len3; i0++) {
                    for (int i1 = 0; i1 < row; i1++) {
                        for (int i2 = 0; i2 < col; i2++) {
                            ((IntegerTensor) this).element3D[i0][i1][i2] = 0;
                        }
                    }
                }
            }
            break;
        }
    }
    
    /**
     * シリアライズされたデータから読み込む。
     */
    public abstract Tensor loadtxt();
    /**
     * シリアライズされたデータから読み込む。ファイル名指定。
     */
    public abstract Tensor loadtxt(String fileName);
    
    /**
     * データをシリアライズして書き出す。
     */
    public abstract boolean savetxt();
    /**
     * データをシリアライズして書き出す。ファイル名指定。
     */
    public abstract boolean savetxt(String fileName);
    
    /**
     * tensorの内容を文字列化して返す。
     *
     * @return
     */
    @Override
    public abstract String toString();
    
    /**
     * tensorのform文字列を返す。
     * 
     */
    public abstract String getForm();

    /**
     * 特定次元の長さを返す。
     *
     * @param dim 次元の場所
     * @return 0：指定次元の配列サイズ。-1：異常時
     */
    public abstract int getLength(int dim);

    /**
     * テンソル各次元の長さを返す。次元の配列数は runk + 1
     *
     * @return int[0]:要素数　int[1]:runk数
     */
    public abstract int[] getLength();
    /**
     * インスタンスの微小複写
     * テンソル各要素は共有される。
     * テンソル構造は独立であるが共有される構造変更はできない。読み込み専用。
     * @return 
     */
    public abstract Tensor shallowCopy();
    /**
     * 深い複写 主に引数をTensorとするメソッドでの「破壊的変更」回避用
     * @return 
     */
    public abstract Tensor deepCopy();
    
    /**
     * 行列転置の形（行数と列数を入れ替えた形）で、要素0の、元と同じ型の新しいテンソルを返す。
     * 要素の値は複写しない。
     */
    public Tensor shallowTranspose(Tensor tensor){
        // Only the shape is transposed, and the argument is used, not this. For example, a 2×3
        // DoubleTensor argument gives a new DoubleTensor built with (3, 2, 0.0). Rank is not
        // checked, and any other class gives null.
        int row = tensor.getLength(Tensor.DIM_1ST);
        int col = tensor.getLength(Tensor.DIM_2ND);
    
        if(tensor instanceof DoubleTensor){
            return new DoubleTensor(col, row, 0.0);
        }else if(tensor instanceof IntegerTensor){
            return new IntegerTensor(col, row, 0);
        }else{
            return null;
        }
    }
        
    /**
     * 行列転置。インスタンスに代入する。
     * nullチェックしない。
     */
    public void transpose(Tensor original){
        // The instance is the destination. When the source is the same object, writing
        // element2D[j][i] would overwrite values that element2D[i][j] has not yet read. The method
        // therefore transposes from a deep copy instead, and that recursive call then goes through
        // all the checks below.
        Tensor result = this;
        if(result == original){
            // 自分に代入の場合
            // 念のため原本のdeepCopyを取る
            Tensor original_ = original.deepCopy();
            result.transpose(original_);
            return;
        }
        // 
        if(!checkRankDot(result, original)){
            LogEditor.print("***** ERROR ***** Tensor.transpose(): ");
            original = null;
            return;
        }   
        // 
        int row = original.getLength(Tensor.DIM_1ST);
        // The shapes must mirror each other: an r×c source needs a c×r destination. For example, a
        // 2×3 source needs this to be 3×2. For a self-transpose, this means only square matrices
        // get past these checks.
        if(row != result.getLength(Tensor.DIM_2ND)){
            LogEditor.print("***** ERROR ***** Tensor.transpose(): ");
            LogEditor.print("original.row is not equal to result.column.");
            result = null;
            return;
        }   
        int col = original.getLength(Tensor.DIM_2ND);
        if(col != result.getLength(Tensor.DIM_1ST)){
           LogEditor.print("***** ERROR ***** Tensor.transpose(): ");
            LogEditor.print("original.column is not equal to result.row.");
            result = null;
            return;
       }   

        // The branch is chosen by the source's class, and the destination is cast to that same
        // class, so both must be DoubleTensor or both IntegerTensor.
        if(original instanceof DoubleTensor){
            for(int i = 0; i < row; i++){
                for(int j = 0; j < col; j++){
                    ((DoubleTensor)result).element2D[j][i] = ((DoubleTensor)original).element2D[i][j];
                }
            }
        }else if(original instanceof IntegerTensor){
            for(int i = 0; i < row; i++){
                for(int j = 0; j < col; j++){
                    ((IntegerTensor)result).element2D[j][i] = ((IntegerTensor)original).element2D[i][j];
                }
            }
        }else{
            result = null;
        }
    }
    
    /**
     * 特定行の行列転置。結論は「列ベクトル」インスタンスに代入する。
     * nullチェックしない。
     */
    public void transposeRow(Tensor original, int actRow){
        // Copies row actRow of the source into column 0 of this, with element [j][0] taking source
        // [actRow][j] for each of the source's columns. For example, with a 2×3 source and actRow
        // 1, this needs at least 3 rows. Rank and index range are not checked here.
        Tensor result = this;
        int col = original.getLength(Tensor.DIM_2ND);
        if(original instanceof DoubleTensor){
            for(int j = 0; j < col; j++){
                ((DoubleTensor)result).element2D[j][0] = ((DoubleTensor)original).element2D[actRow][j];
            }
        }else if(original instanceof IntegerTensor){
            for(int j = 0; j < col; j++){
                ((IntegerTensor)result).element2D[j][0] = ((IntegerTensor)original).element2D[actRow][j];
            }
        }else{
            LogEditor.print("***** ERROR ***** Tensor.transposeRow(): ");
            LogEditor.print("Type of original Tensor is unknown.");
        }
    }
    
    /**
     * 特定列を抜き出す。指定列を列ベクトルとしてインスタンスに代入する。
     * 列の要素数は「行数」で決まる。
     */
    public void getColumn(Tensor original, int actCol){
        // Copies source column actCol into column 0 of this, one element per source row. For
        // example, a 4×2 source with actCol 1 fills [0][0] through [3][0] of this, which needs at
        // least 4 rows.
        Tensor result = this;
        
        int row = original.getLength(Tensor.DIM_1ST);
        if(original instanceof DoubleTensor){
            for(int i = 0; i < row; i++){
                ((DoubleTensor)result).element2D[i][0] = ((DoubleTensor)original).element2D[i][actCol];
            }
        }else if(original instanceof IntegerTensor){
            for(int i = 0; i < row; i++){
                ((IntegerTensor)result).element2D[i][0] = ((IntegerTensor)original).element2D[i][actCol];
            }
        }else{
            LogEditor.print("***** ERROR ***** Tensor.getColumn(): ");
            LogEditor.print("Type of original Tensor is unknown.");
        }
    }
    
    /**
     * テンソルの形を変形する。
     * 要素順は変わらない。
     */
    public void reshape(Tensor original){
        // Copies the source's elements in row-major order into this instance's existing shape.
        // Only the rank pairs 2→2, 2→3 and 3→2 are handled; any other pair raises the warning at
        // the end. The element counts are not compared. A smaller destination runs past its
        // arrays, and a larger one keeps its trailing elements as they were.
        Tensor result = this;
        boolean flag = false;
        // original
        if(original instanceof DoubleTensor){
            switch(original.rank){
            case Tensor.RANK2:{
                int len1 = original.getLength(Tensor.DIM_1ST);
                int len2 = original.getLength(Tensor.DIM_2ND);
                // result
                switch(result.rank){
                case Tensor.RANK2:{
                    int rst_len2 = result.getLength(Tensor.DIM_2ND);
                    // q is the destination column and p is the destination row. For example, a 2×3
                    // source a to f reshaped into 3×2 fills [0][0]=a, [0][1]=b, [1][0]=c,
                    // [1][1]=d, [2][0]=e, [2][1]=f.
                    int p = 0;  int q = 0;  
                    for(int i1 = 0; i1 < len1; i1++){
                        for(int i2 = 0; i2 < len2; i2++){
                            double value = ((DoubleTensor)original).element2D[i1][i2];
                            // 
                            if(q >= rst_len2){
                                q = 0;   p += 1; 
                            }
                            ((DoubleTensor)result).element2D[p][q] = value;
                            // 
                            q += 1;
                        }
                    }
                    break;
                }
                case Tensor.RANK3:{
                    int rst_len2 = result.getLength(Tensor.DIM_2ND);
                    int rst_len3 = result.getLength(Tensor.DIM_3RD);
                    // q runs over DIM_3RD, p over DIM_2ND and r over DIM_1ST. For example, a 2×6
                    // source into 2×2×3 wraps q after 3 elements, giving p=1. After 6 elements p
                    // reaches 2 and resets, giving r=1 and then [1][0][0] for the seventh element.
                    int p = 0;  int q = 0;  int r = 0;
                    for(int i1 = 0; i1 < len1; i1++){
                        for(int i2 = 0; i2 < len2; i2++){
                            double value = ((DoubleTensor)original).element2D[i1][i2];
                            // 
                            if(q >= rst_len3){
                                q = 0;   p += 1;    
                                if(p >= rst_len2){
                                   p = 0; r += 1;
                                }
                            }
                            ((DoubleTensor)result).element3D[r][p][q] = value;
                            // 
                            q += 1;
                        }
                    }
                    break;
                }
                default:
                    flag = true;
                    break;
                }
                break;
            }
            case Tensor.RANK3:{
                int len1 = original.getLength(Tensor.DIM_1ST);
                int len2 = original.getLength(Tensor.DIM_2ND);
                int len3 = original.getLength(Tensor.DIM_3RD);
                // result
                switch(result.rank){
                case Tensor.RANK2:{
                    int rst_len2 = result.getLength(Tensor.DIM_2ND);
                    int p = 0;  int q = 0;  
                    // The source is read with i0 outermost and i2 innermost, which flattens the
                    // rank-3 source in the same row-major order the destination is filled.
                    for(int i0 = 0; i0 < len1; i0++){
                        for(int i1 = 0; i1 < len2; i1++){
                            for(int i2 = 0; i2 < len3; i2++){
                                double value = ((DoubleTensor)original).element3D[i0][i1][i2];
                                // 
                                if(q >= rst_len2){
                                    q = 0;   p += 1; 
                                }
                                ((DoubleTensor)result).element2D[p][q] = value;
                                // 
                                q += 1;
                            }
                        }
                    }
                    break;
                }
                default:
                    flag = true;
                    break;
                }
                break;
            }
            default:
                flag = true;
                break;
            }
        }else if(original instanceof IntegerTensor){
            // Mirrors the DoubleTensor branch with int values. The destination is cast to
            // IntegerTensor, so it must be of the same class as the source.
            switch(original.rank){
            case Tensor.RANK2:{
                int len1 = original.getLength(Tensor.DIM_1ST);
                int len2 = original.getLength(Tensor.DIM_2ND);
                // result
                switch(result.rank){
                case Tensor.RANK2:{
                    int rst_len2 = result.getLength(Tensor.DIM_2ND);
                    int p = 0;  int q = 0;  
                    for(int i1 = 0; i1 < len1; i1++){
                        for(int i2 = 0; i2 < len2; i2++){
                            int value = ((IntegerTensor)original).element2D[i1][i2];
                            // 
                            if(q >= rst_len2){
                                q = 0;   p += 1; 
                            }
                            ((IntegerTensor)result).element2D[p][q] = value;
                            // 
                            q += 1;
                        }
                    }
                    break;
                }
                case Tensor.RANK3:{
                    int rst_len2 = result.getLength(Tensor.DIM_2ND);
                    int rst_len3 = result.getLength(Tensor.DIM_3RD);
                    int p = 0;  int q = 0;  int r = 0;
                    for(int i1 = 0; i1 < len1; i1++){
                        for(int i2 = 0; i2 < len2; i2++){
                            int value = ((IntegerTensor)original).element2D[i1][i2];
                            // 
                            if(q >= rst_len3){
                                q = 0;   p += 1;    
                                if(p >= rst_len2){
                                   p = 0; r += 1;
                                }
                            }
                            ((IntegerTensor)result).element3D[r][p][q] = value;
                            // 
                            q += 1;
                        }
                    }
                    break;
                }
                default:
                    flag = true;
                    break;
                }
                break;
            }
            case Tensor.RANK3:{
                int len1 = original.getLength(Tensor.DIM_1ST);
                int len2 = original.getLength(Tensor.DIM_2ND);
                int len3 = original.getLength(Tensor.DIM_3RD);
                // result
                switch(result.rank){
                case Tensor.RANK2:{
                    int rst_len2 = result.getLength(Tensor.DIM_2ND);
                    int p = 0;  int q = 0;  
                    for(int i0 = 0; i0 < len1; i0++){
                        for(int i1 = 0; i1 < len2; i1++){
                            for(int i2 = 0; i2 < len3; i2++){
                                int value = ((IntegerTensor)original).element3D[i0][i1][i2];
                                // 
                                if(q >= rst_len2){
                                    q = 0;   p += 1; 
                                }
                                ((IntegerTensor)result).element2D[p][q] = value;
                                // 
                                q += 1;
                            }
                        }
                    }
                    break;
                }
                default:
                    flag = true;
                    break;
                }
                break;
            }
            default:
                flag = true;
                break;
            }
        }else{
            // An unknown source class is logged here, but flag stays false, so the rank warning
            // below is not also printed.
            LogEditor.print("***** ERROR ***** Tensor.reshape_(): ");
            LogEditor.print("Type of original Tensor is unknown.");
        }
        // Printed for unsupported rank pairs, such as a rank-0 or rank-1 source, 3→3, or a rank-2
        // source paired with a rank-1 destination. In those cases no element was copied.
        if(flag){
            LogEditor.print("***** WARNING ***** Tensor.reshape():");
            LogEditor.print(" Couple of ranks is not proper.");
            LogEditor.print(" Original tensor rank =." + original.rank);
            LogEditor.print(" Resultl tensor rank =." + result.rank);
        }
    }
    
}
