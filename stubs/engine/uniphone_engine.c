/*
 * Stand-in for the native SIP engine libUniphoneEngine, which can't be had.
 *
 * This JNI library implements every native method the app declares (jni.Cphone, jni.CcellPhone and
 * wizard.provisioning.ProvisioningWizard) and hands each call to the static method of the same name on the
 * Java class uniphoneengine.Engine (stubs/java/uniphoneengine/Engine.java), which keeps the engine's state
 * and does the work. Engine is loaded through the class loader of the calling class, so that under
 * Robolectric it is the sandbox's copy.
 *
 * The Maven build compiles it with gcc -shared -fPIC and the JDK's include and include/linux directories
 * into target/native/libUniphoneEngine.so.
 */
#include <jni.h>

#define CALL_ID "Lcom/ixsarix/uniphone/wrappers/CcallId;"
#define CELL_CALL_ID "Lcom/ixsarix/uniphone/wrappers/CcellPhoneCallId;"
#define STRING "Ljava/lang/String;"

/* The JNI name of a native method of the class com.ixsarix.uniphone.<c> (package dots as underscores). */
#define NAME(c, n) Java_com_ixsarix_uniphone_##c##_##n

/* Finds the static method n of uniphoneengine.Engine, through the class loader of aCaller. */
static jmethodID engineMethod(JNIEnv *env, jclass aCaller, const char *n, const char *sig, jclass *aEngine)
{
	jclass cClass = (*env)->FindClass(env, "java/lang/Class");
	jclass cLoader = (*env)->FindClass(env, "java/lang/ClassLoader");
	jobject loader = (*env)->CallObjectMethod(env, aCaller,
		(*env)->GetMethodID(env, cClass, "getClassLoader", "()Ljava/lang/ClassLoader;"));
	*aEngine = (jclass)(*env)->CallObjectMethod(env, loader,
		(*env)->GetMethodID(env, cLoader, "loadClass", "(" STRING ")Ljava/lang/Class;"),
		(*env)->NewStringUTF(env, "uniphoneengine.Engine"));
	/* A missing class or method leaves its Java exception pending for the caller. */
	return *aEngine == NULL ? NULL : (*env)->GetStaticMethodID(env, *aEngine, n, sig);
}

/* Static natives: void or boolean, with 0 to 3 arguments (a, b, c). */
#define CALL_VOID(n, sig, ...) \
	jclass e; jmethodID m = engineMethod(env, k, #n, sig, &e); \
	if (m != NULL) (*env)->CallStaticVoidMethod(env, e, m, ##__VA_ARGS__);
#define CALL_BOOLEAN(n, sig, ...) \
	jclass e; jmethodID m = engineMethod(env, k, #n, sig, &e); \
	return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, e, m, ##__VA_ARGS__);

#define V0(c, n) JNIEXPORT void JNICALL NAME(c, n)(JNIEnv *env, jclass k) \
	{ CALL_VOID(n, "()V") }
#define V1(c, n, t, s) JNIEXPORT void JNICALL NAME(c, n)(JNIEnv *env, jclass k, t a) \
	{ CALL_VOID(n, "(" s ")V", a) }
#define V2(c, n, t1, t2, s) JNIEXPORT void JNICALL NAME(c, n)(JNIEnv *env, jclass k, t1 a, t2 b) \
	{ CALL_VOID(n, "(" s ")V", a, b) }
#define Z0(c, n) JNIEXPORT jboolean JNICALL NAME(c, n)(JNIEnv *env, jclass k) \
	{ CALL_BOOLEAN(n, "()Z") }
#define Z1(c, n, t, s) JNIEXPORT jboolean JNICALL NAME(c, n)(JNIEnv *env, jclass k, t a) \
	{ CALL_BOOLEAN(n, "(" s ")Z", a) }
#define Z3(c, n, t1, t2, t3, s) JNIEXPORT jboolean JNICALL NAME(c, n)(JNIEnv *env, jclass k, t1 a, t2 b, t3 c) \
	{ CALL_BOOLEAN(n, "(" s ")Z", a, b, c) }

/* Instance natives (ProvisioningWizard): the Engine method is static and gets the arguments only. */
#define ZI1(c, n) JNIEXPORT jboolean JNICALL NAME(c, n)(JNIEnv *env, jobject o, jstring a) \
	{ jclass k = (*env)->GetObjectClass(env, o); CALL_BOOLEAN(n, "(" STRING ")Z", a) }
#define ZI4(c, n) JNIEXPORT jboolean JNICALL NAME(c, n)(JNIEnv *env, jobject o, jstring a, jstring b, jstring c, jstring d) \
	{ jclass k = (*env)->GetObjectClass(env, o); CALL_BOOLEAN(n, "(" STRING STRING STRING STRING ")Z", a, b, c, d) }

/* jni.Cphone */
V0(jni_Cphone, phoneInitialize)
V0(jni_Cphone, phoneUninitialize)
V2(jni_Cphone, enableVoip, jboolean, jboolean, "ZZ")
V0(jni_Cphone, loginVoip)
V0(jni_Cphone, verifyVoip)
V1(jni_Cphone, reinitialize, jboolean, "Z")
V0(jni_Cphone, refreshCallState)
Z0(jni_Cphone, isVoipPhoneReady)
Z0(jni_Cphone, isCellPhoneReady)
Z0(jni_Cphone, hasVoipCall)
Z1(jni_Cphone, shallBeDialledWithCellPhone, jstring, STRING)
Z3(jni_Cphone, dialNumber, jstring, jstring, jboolean, STRING STRING "Z")
V1(jni_Cphone, endCall, jobject, CALL_ID)
V1(jni_Cphone, holdCall, jobject, CALL_ID)
V1(jni_Cphone, resumeCall, jobject, CALL_ID)
V1(jni_Cphone, handover, jint, "I")
V1(jni_Cphone, muteMic, jboolean, "Z")
Z0(jni_Cphone, isMicMuted)
V1(jni_Cphone, useLoudSpeaker, jboolean, "Z")
Z0(jni_Cphone, isLoudSpeakerOn)
V1(jni_Cphone, sendDtmf, jstring, STRING)
V1(jni_Cphone, playNotificationSound, jobject, CALL_ID)
V1(jni_Cphone, answerCall, jobject, CALL_ID)
V1(jni_Cphone, rejectCall, jobject, CALL_ID)
V1(jni_Cphone, holdAndAnswerCall, jobject, CALL_ID)
V1(jni_Cphone, releaseAndAnswerCall, jobject, CALL_ID)
V0(jni_Cphone, switchCalls)

/* jni.CcellPhone */
V2(jni_CcellPhone, onCellPhoneCallState, jobject, jint, CELL_CALL_ID "I")
V1(jni_CcellPhone, onCellPhoneLineState, jint, "I")

/* wizard.provisioning.ProvisioningWizard */
ZI1(wizard_provisioning_ProvisioningWizard, start)
ZI4(wizard_provisioning_ProvisioningWizard, registerProduct)
ZI1(wizard_provisioning_ProvisioningWizard, terminateProduct)
ZI1(wizard_provisioning_ProvisioningWizard, unregisterDevice)
