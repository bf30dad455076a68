/*
 * Stand-in for the game's native C/C++ engine, which is not part of this project: one JNI
 * function for each native method of GERenderer. Each prints its call and arguments to stderr
 * and returns 0 (false for SysIsQuitRequested).
 */
#include <jni.h>
#include <stdio.h>

#define GE(type, name) JNIEXPORT type JNICALL Java_uk_co_velrelix_bzb_GERenderer_##name
#define SAY(...) fprintf(stderr, "engine: " __VA_ARGS__)

GE(jint, SysOnBack)(JNIEnv *env, jobject self) { SAY("SysOnBack()\n"); return 0; }

GE(jint, SysOpen)(JNIEnv *env, jobject self, jstring strLocale, jint nFlags)
{
	const char *szLocale = (*env)->GetStringUTFChars(env, strLocale, NULL);
	SAY("SysOpen(%s, %d)\n", szLocale, nFlags);
	(*env)->ReleaseStringUTFChars(env, strLocale, szLocale);
	return 0;
}

GE(jint, SysUserFrame)(JNIEnv *env, jobject self, jint nFrameFlags, jint nJoysticks)
{ SAY("SysUserFrame(%d, %d)\n", nFrameFlags, nJoysticks); return 0; }

GE(void, nativePauseGame)(JNIEnv *env, jobject self, jint nPaused) { SAY("nativePauseGame(%d)\n", nPaused); }

GE(void, nativeRebindEverything)(JNIEnv *env, jobject self) { SAY("nativeRebindEverything()\n"); }

GE(jboolean, SysIsQuitRequested)(JNIEnv *env, jobject self) { SAY("SysIsQuitRequested()\n"); return JNI_FALSE; }

GE(void, SysUserInput)(JNIEnv *env, jobject self, jint nInputType, jint nIndex, jfloat fX, jfloat fY, jfloat fValue)
{ SAY("SysUserInput(%d, %d, %g, %g, %g)\n", nInputType, nIndex, fX, fY, fValue); }

GE(void, nativeGooglePlaySignIn)(JNIEnv *env, jobject self, jboolean bSilent, jint nType)
{ SAY("nativeGooglePlaySignIn(%d, %d)\n", bSilent, nType); }

GE(void, nativeGooglePlaySignOut)(JNIEnv *env, jobject self) { SAY("nativeGooglePlaySignOut()\n"); }
