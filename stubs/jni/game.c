/* Stand-in for the game's native library (libgame): the real game is cocos2d-x native code.
 * Each native that the Java side calls writes its name and arguments to android.util.Log
 * under the tag "game"; Exit also finishes the activity, as the engine's exit ends the game. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logLine(JNIEnv *env, const char *name, jboolean ok, jstring str)
{
	const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	size_t size = strlen(name) + (chars ? strlen(chars) : 4) + 16;
	char *line = malloc(size);
	if (str)
		snprintf(line, size, "%s(%s, %s)", name, ok ? "true" : "false", chars ? chars : "null");
	else
		snprintf(line, size, "%s()", name);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, str, chars);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
	free(line);
}

JNIEXPORT void JNICALL Java_com_callerix_game_kr_zombieattack_MadJniMethod_resultInAppConsume(JNIEnv *env, jclass cls, jboolean ok, jstring str)
{
	logLine(env, "resultInAppConsume", ok, str);
}

JNIEXPORT void JNICALL Java_com_callerix_game_kr_zombieattack_MadJniMethod_resultInAppPayment(JNIEnv *env, jclass cls, jboolean ok, jstring str)
{
	logLine(env, "resultInAppPayment", ok, str);
}

JNIEXPORT void JNICALL Java_com_callerix_game_kr_zombieattack_MadJniMethod_resultYetNotConsumeItem(JNIEnv *env, jclass cls, jboolean ok, jstring str)
{
	logLine(env, "resultYetNotConsumeItem", ok, str);
}

JNIEXPORT void JNICALL Java_com_callerix_game_kr_zombieattack_vsZombie_Exit(JNIEnv *env, jobject activity)
{
	logLine(env, "Exit", JNI_FALSE, NULL);
	jmethodID finish = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "finish", "()V");
	(*env)->CallVoidMethod(env, activity, finish);
}
