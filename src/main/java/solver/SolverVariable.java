/*
 * A solver variable holding nine-entry float coefficient arrays, a rank used for comparison and
 * printing, and a duplicate-free list of SolverState rows that reference it. setConstantValue and
 * updateRowRefs push a change to every registered row and then empty the list. reset returns the
 * fields to their defaults with type 5.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    public boolean inGoal;
    public float constant;
    public int rank = -1;
    public int pivotIndex = -1;
    public int usageCount = 0;
    public boolean isConstant = false;
    public final float[] baseValues;
    public final float[] values;
    public SolverState[] rowRefs;
    public int refSize;
    public int flags = 0;
    public int type;

    public SolverVariable(int i2) {
        this.baseValues = new float[9];
        this.values = new float[9];
        this.rowRefs = new SolverState[16];
        this.refSize = 0;
        this.type = i2;
    }

    /**
     * A linear scan rejects a state already registered; otherwise the state is appended, doubling
     * capacity from the initial 16 when full.
     */
    public final void addRowRef(SolverState solverState) {
        int i2 = 0;
        while (true) {
            int i3 = this.refSize;
            if (i2 >= i3) {
                SolverState[] solverStateArr = this.rowRefs;
                if (i3 >= solverStateArr.length) {
                    this.rowRefs = (SolverState[]) Arrays.copyOf(solverStateArr, solverStateArr.length * 2);
                }
                SolverState[] solverStateArr2 = this.rowRefs;
                int i4 = this.refSize;
                solverStateArr2[i4] = solverState;
                this.refSize = i4 + 1;
                return;
            }
            if (this.rowRefs[i2] != solverState) {
                i2++;
            } else {
                return;
            }
        }
    }

    /**
     * Shifts later entries left over the first match; an unregistered state changes nothing.
     */
    public final void removeRowRef(SolverState solverState) {
        int i2 = this.refSize;
        for (int i3 = 0; i3 < i2; i3++) {
            if (this.rowRefs[i3] == solverState) {
                while (i3 < i2 - 1) {
                    SolverState[] solverStateArr = this.rowRefs;
                    int i4 = i3 + 1;
                    solverStateArr[i3] = solverStateArr[i4];
                    i3 = i4;
                }
                this.refSize--;
                return;
            }
        }
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by rank: ranks 2 and 5 give -3.
        return this.rank - ((SolverVariable) obj).rank;
    }

    public final void reset() {
        this.type = 5;
        this.usageCount = 0;
        this.rank = -1;
        this.pivotIndex = -1;
        this.constant = 0.0f;
        this.isConstant = false;
        int i2 = this.refSize;
        for (int i3 = 0; i3 < i2; i3++) {
            this.rowRefs[i3] = null;
        }
        this.refSize = 0;
        this.flags = 0;
        this.inGoal = false;
        Arrays.fill(this.values, 0.0f);
    }

    public final void setConstantValue(SolverSystem solverSystem, float f) {
        this.constant = f;
        this.isConstant = true;
        // The count is read before notifying and the list is emptied after, so each row registered
        // at call time is told once, with this variable passed in.
        int i2 = this.refSize;
        this.pivotIndex = -1;
        for (int i3 = 0; i3 < i2; i3++) {
            this.rowRefs[i3].updateFromVariable(solverSystem, this, false);
        }
        this.refSize = 0;
    }

    public final void updateRowRefs(SolverSystem solverSystem, SolverState solverState) {
        int i2 = this.refSize;
        for (int i3 = 0; i3 < i2; i3++) {
            // Each registered row substitutes solverState through updateFromState, as PivotGoal
            // does; a row must register again through addRowRef to be told later.
            this.rowRefs[i3].updateFromState(solverSystem, solverState, false);
        }
        this.refSize = 0;
    }

    @Override
    public final String toString() {
        return "" + this.rank;
    }
}
