/* Stand-in for the native device-authorisation (licence) check DeviceCheck of common/JniUtils.
 * It always refuses: checkReleaseAuth answers non-zero and checkAuth hands out no key. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_fenneto_instantx_common_JniUtils_checkAuth(JNIEnv *env, jclass cls, jobject securityInfo)
{
}

JNIEXPORT jint JNICALL Java_com_fenneto_instantx_common_JniUtils_checkReleaseAuth(JNIEnv *env, jclass cls, jobject context)
{
    return 1;
}
