package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * COROUTINE_SUSPENDED is the kotlin-stdlib marker that a suspend function returns when it has
 * suspended and will resume its continuation later.
 */
public class CoroutineIntrinsics {
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    protected CoroutineIntrinsics() {
    }
}
