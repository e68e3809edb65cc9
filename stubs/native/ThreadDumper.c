/*
 * Stand-in for the native ThreadDumper library that atg.nucleus.ThreadDumper
 * loads with System.loadLibrary("ThreadDumper") (libThreadDumper.so here).
 *
 * _nativeThreadDump: asks the running JVM for its full thread dump (every
 *   thread's stack, locks and deadlocks, printed to the JVM's standard output)
 *   by sending the process SIGQUIT, as the JVM's own dump key does.
 * _nativeMonitorDump: prints each thread's held monitors and the monitor it
 *   waits on, read through java.lang.management, to standard output.
 * Each returns the number of threads dumped (0 if the dump could not be made).
 *
 * Build (see build.sh beside it):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libThreadDumper.so ThreadDumper.c
 * and run with -Djava.library.path=<the directory of libThreadDumper.so>.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <unistd.h>

/* ThreadMXBean.dumpAllThreads(true, false), or NULL with the exception cleared */
static jobjectArray dumpAllThreads(JNIEnv *env) {
  jclass mf = (*env)->FindClass(env, "java/lang/management/ManagementFactory");
  if (mf == NULL) goto fail;
  jmethodID getBean = (*env)->GetStaticMethodID(env, mf, "getThreadMXBean",
                                                "()Ljava/lang/management/ThreadMXBean;");
  if (getBean == NULL) goto fail;
  jobject bean = (*env)->CallStaticObjectMethod(env, mf, getBean);
  if (bean == NULL || (*env)->ExceptionCheck(env)) goto fail;
  jclass beanClass = (*env)->FindClass(env, "java/lang/management/ThreadMXBean");
  jmethodID dump = (*env)->GetMethodID(env, beanClass, "dumpAllThreads",
                                       "(ZZ)[Ljava/lang/management/ThreadInfo;");
  if (dump == NULL) goto fail;
  jobjectArray infos = (jobjectArray) (*env)->CallObjectMethod(env, bean, dump, JNI_TRUE, JNI_FALSE);
  if ((*env)->ExceptionCheck(env)) goto fail;
  return infos;
fail:
  (*env)->ExceptionClear(env);
  return NULL;
}

/* prints String.valueOf(obj) */
static void printObject(JNIEnv *env, const char *prefix, jobject obj) {
  jclass stringClass = (*env)->FindClass(env, "java/lang/String");
  jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf",
                                                "(Ljava/lang/Object;)Ljava/lang/String;");
  jstring text = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, valueOf, obj);
  if (text == NULL) { (*env)->ExceptionClear(env); return; }
  const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
  if (chars != NULL) {
    printf("%s%s\n", prefix, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
  }
  (*env)->DeleteLocalRef(env, text);
}

JNIEXPORT jlong JNICALL
Java_atg_nucleus_ThreadDumper__1nativeThreadDump(JNIEnv *env, jclass cls) {
  jobjectArray infos = dumpAllThreads(env);
  jlong count = infos == NULL ? 0 : (*env)->GetArrayLength(env, infos);
  fflush(stdout);
  if (kill(getpid(), SIGQUIT) != 0)
    return 0;
  return count;
}

JNIEXPORT jlong JNICALL
Java_atg_nucleus_ThreadDumper__1nativeMonitorDump(JNIEnv *env, jclass cls) {
  jobjectArray infos = dumpAllThreads(env);
  if (infos == NULL)
    return 0;
  jclass infoClass = (*env)->FindClass(env, "java/lang/management/ThreadInfo");
  jmethodID getName = (*env)->GetMethodID(env, infoClass, "getThreadName", "()Ljava/lang/String;");
  jmethodID getLock = (*env)->GetMethodID(env, infoClass, "getLockInfo",
                                          "()Ljava/lang/management/LockInfo;");
  jmethodID getMonitors = (*env)->GetMethodID(env, infoClass, "getLockedMonitors",
                                              "()[Ljava/lang/management/MonitorInfo;");
  jsize n = (*env)->GetArrayLength(env, infos);
  printf("Monitor dump:\n");
  for (jsize i = 0; i < n; i++) {
    jobject info = (*env)->GetObjectArrayElement(env, infos, i);
    if (info == NULL) continue;
    printObject(env, "thread ", (*env)->CallObjectMethod(env, info, getName));
    jobjectArray monitors = (jobjectArray) (*env)->CallObjectMethod(env, info, getMonitors);
    jsize m = monitors == NULL ? 0 : (*env)->GetArrayLength(env, monitors);
    for (jsize j = 0; j < m; j++)
      printObject(env, "    owns ", (*env)->GetObjectArrayElement(env, monitors, j));
    jobject lock = (*env)->CallObjectMethod(env, info, getLock);
    if (lock != NULL)
      printObject(env, "    waiting on ", lock);
    (*env)->DeleteLocalRef(env, info);
  }
  fflush(stdout);
  return n;
}
