/*
 * Holds a solver goal as an array of variables, each with nine float coefficients. pickPivot scans
 * it for a candidate whose coefficients, compared from index 8 downward, are least.
 * updateFromState substitutes a state's row into the goal, rescaling, adding or dropping
 * variables. addRow and removeRow keep the array and each variable's inGoal flag in step, and one
 * RowCursor serves as a shared scratch pointer.
 */
package solver;

import java.util.Arrays;

public final class PivotGoal extends SolverState {
    /**
     * Entries 0 to size - 1 are the goal's variables; slots beyond size are not read.
     */
    public SolverVariable[] rows;
    /**
     * Scratch copy used only while addRow re-sorts.
     */
    public SolverVariable[] sortBuffer;
    public int size;
    public final RowCursor cursor;

    public PivotGoal(SolverOptions solverOptions) {
        super(solverOptions);
        this.rows = new SolverVariable[128];
        this.sortBuffer = new SolverVariable[128];
        this.size = 0;
        this.cursor = new RowCursor();
    }

    /**
     * Returns null when no variable qualifies; variables whose rank is set in the flag array are
     * skipped, so the array must cover every rank in the goal.
     */
    @Override
    public final SolverVariable pickPivot(boolean[] zArr) {
        int i3 = -1;
        outer:
        for (int i4 = 0; i4 < this.size; i4++) {
            SolverVariable[] solverVariableArr = this.rows;
            SolverVariable rowChecked = solverVariableArr[i4];
            if (!zArr[rowChecked.rank]) {
                RowCursor rowCursor = this.cursor;
                rowCursor.row = rowChecked;
                boolean accepted = true;
                int index = 8;
                if (i3 == -1) {
                    // The first candidate is taken only if its highest non-zero value is negative.
                    while (true) {
                        if (index >= 0) {
                            // For example, values[8] = 0 and values[7] = -0.5 accepts the row,
                            // while values[7] = 0.5 or all zeros rejects it.
                            float f = rowCursor.row.values[index];
                            if (!(f > 0.0f)) {
                                if (!(f < 0.0f)) {
                                    index--;
                                    continue;
                                }
                            } else {
                                accepted = false;
                            }
                        } else {
                            accepted = false;
                        }
                        if (accepted) {
                            break;
                        }
                        continue outer;
                    }
                } else {
                    // A later candidate must be smaller than the current pick at the highest differing value.
                    SolverVariable best = solverVariableArr[i3];
                    while (true) {
                        if (index >= 0) {
                            float f2 = best.values[index];
                            float f3 = rowCursor.row.values[index];
                            // Equal coefficients move to the next lower index, and a row equal to
                            // the best at all nine is not taken. With best values[8] = -1, a row
                            // with -2 replaces it and one with -0.5 does not.
                            if (f3 == f2) {
                                index--;
                                continue;
                            }
                            if (!(f3 < f2)) {
                                accepted = false;
                            }
                        } else {
                            accepted = false;
                        }
                        if (accepted) {
                            break;
                        }
                        continue outer;
                    }
                }
                i3 = i4;
            }
        }

        if (i3 == -1) {
            return null;
        }
        return this.rows[i3];
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Does nothing unless the state has a variable. Each row-set entry's variable absorbs the
     * state variable's coefficients times the entry's value, and the goal value gains state.value
     * times it.
     */
    @Override
    public final void updateFromState(SolverSystem solverSystem, SolverState solverState, boolean z2) {
        SolverVariable solverVariable = solverState.variable;
        if (solverVariable == null) {
            return;
        }
        SolverState.SolverRowSet solverRowSet = solverState.rowSet;
        int count = solverRowSet.count();
        for (int i2 = 0; i2 < count; i2++) {
            SolverVariable solverVariableVariableAt = solverRowSet.variableAt(i2);
            float fValueAt = solverRowSet.valueAt(i2);
            RowCursor rowCursor = this.cursor;
            rowCursor.row = solverVariableVariableAt;
            boolean add;
            if (solverVariableVariableAt.inGoal) {
                boolean z = true;
                for (int i3 = 0; i3 < 9; i3++) {
                    float[] fArr = rowCursor.row.values;
                    fArr[i3] = (solverVariable.values[i3] * fValueAt) + fArr[i3];
                    // Sums below 1e-4 in magnitude snap to zero; existing -1 plus 2 × 0.5 becomes
                    // 0, and a variable whose nine sums all snap to zero leaves the goal.
                    if (Math.abs(fArr[i3]) < 1.0E-4f) {
                        rowCursor.row.values[i3] = 0.0f;
                    } else {
                        z = false;
                    }
                }
                if (z) {
                    PivotGoal.this.removeRow(rowCursor.row);
                }
                add = false;
            } else {
                // A variable not yet in the goal has its coefficients overwritten with the scaled
                // values, not added, and is then appended by addRow.
                for (int i4 = 0; i4 < 9; i4++) {
                    float f = solverVariable.values[i4];
                    if (f != 0.0f) {
                        float f2 = f * fValueAt;
                        if (Math.abs(f2) < 1.0E-4f) {
                            f2 = 0.0f;
                        }
                        rowCursor.row.values[i4] = f2;
                    } else {
                        rowCursor.row.values[i4] = 0.0f;
                    }
                }
                add = true;
            }
            if (add) {
                addRow(solverVariableVariableAt);
            }
            this.value = (solverState.value * fValueAt) + this.value;
        }
        removeRow(solverVariable);
    }

    /**
     * Callers must not pass a variable already in the goal; updateFromState only adds variables
     * whose inGoal is false.
     */
    public final void addRow(SolverVariable solverVariable) {
        int i2 = this.size + 1;
        SolverVariable[] solverVariableArr = this.rows;
        if (i2 > solverVariableArr.length) {
            // Both arrays grow together, with sortBuffer copied from the enlarged rows so it is
            // never shorter than rows.
            this.rows = (SolverVariable[]) Arrays.copyOf(solverVariableArr, solverVariableArr.length * 2);
            this.sortBuffer = (SolverVariable[]) Arrays.copyOf(this.rows, this.rows.length * 2);
        }
        SolverVariable[] solverVariableArr2 = this.rows;
        int i3 = this.size;
        solverVariableArr2[i3] = solverVariable;
        int i4 = i3 + 1;
        this.size = i4;
        // Sorting is skipped while ranks arrive in non-decreasing order; ranks 1, 4 then 3 trigger
        // a sort of all three through sortBuffer.
        if (i4 > 1 && solverVariableArr2[i4 - 2].rank > solverVariable.rank) {
            int i5 = 0;
            int i6;
            while (true) {
                i6 = this.size;
                if (i5 >= i6) {
                    break;
                }
                this.sortBuffer[i5] = this.rows[i5];
                i5++;
            }
            Arrays.sort(this.sortBuffer, 0, i6, new RowComparator());
            for (int i7 = 0; i7 < this.size; i7++) {
                this.rows[i7] = this.sortBuffer[i7];
            }
        }
        solverVariable.inGoal = true;
        // addRowRef ignores a goal already registered, so adding a variable again does not
        // duplicate its back-reference.
        solverVariable.addRowRef(this);
    }

    /**
     * Shifts later entries left over the first match and clears inGoal; an absent variable leaves
     * everything unchanged.
     */
    public final void removeRow(SolverVariable solverVariable) {
        for (int i2 = 0; i2 < this.size; i2++) {
            if (this.rows[i2] == solverVariable) {
                while (i2 < this.size - 1) {
                    SolverVariable[] solverVariableArr = this.rows;
                    int i3 = i2 + 1;
                    solverVariableArr[i2] = solverVariableArr[i3];
                    i2 = i3;
                }
                this.size--;
                solverVariable.inGoal = false;
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // One variable of rank 3 prints as " goal -> (2.0) : [ 1.0 0.0 ... 0.0 ] 3 ".
        String str = " goal -> (" + this.value + ") : ";
        for (int i2 = 0; i2 < this.size; i2++) {
            SolverVariable solverVariable = this.rows[i2];
            RowCursor rowCursor = this.cursor;
            rowCursor.row = solverVariable;
            str = str + rowCursor + " ";
        }
        return str;
    }

    /**
     * pickPivot, updateFromState and toString each overwrite row before use, so it holds only the
     * last variable set.
     */
    public final class RowCursor {
        public SolverVariable row;

        @Override
        public final String toString() {
            SolverVariable solverVariable = this.row;
            String str = "[ ";
            if (solverVariable != null) {
                for (int i2 = 0; i2 < 9; i2++) {
                    str = SolverMath.startBuilder(str).append(this.row.values[i2]).append(" ").toString();
                }
            }
            return SolverMath.concatBuilder(str, "] ").append(this.row).toString();
        }
    }

}
