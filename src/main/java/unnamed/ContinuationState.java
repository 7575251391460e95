/*
 * Keeps saved values, a result and a label between calls of SuspendBody.invoke. resumeWith stores
 * the result, sets the sign bit of label and re-enters invoke with this object.
 */
package unnamed;

public final class ContinuationState extends ContinuationImpl {
  public Object savedFirst;
  public Object savedSecond;
  public Object savedThird;
  public Snapshot savedFourth;
  public Checkpoint savedFifth;
  public Object result;
  public int label;
  public final SuspendBody owner;

  public ContinuationState(SuspendBody $owner, ContinuationImpl completion) {
    super(completion);
    this.owner = $owner;
  }

  @Override
  public final Object resumeWith(Object $result) {
    this.result = $result;
    this.label |= Integer.MIN_VALUE;
    return this.owner.invoke((Object)null, this);
  }
}
