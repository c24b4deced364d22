/* Native store of HotspotUser: account, location, preferences and locales kept as global refs to copies. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jobject *a; int n, iMax; } List;
typedef struct { jobject Account, Location; List Prefs, Locales; } Store;

static Store         **_aStores;
static int             _iStores;
static pthread_mutex_t _Lock = PTHREAD_MUTEX_INITIALIZER;
static jmethodID       _GetFields, _GetModifiers, _Get, _Set;

/* Copies every public non-static, non-final field of src into dst (same class). */
static void Copy(JNIEnv *env, jobject dst, jobject src)
{
  jclass       cls = (*env)->GetObjectClass(env, src);
  jobjectArray aFields;
  int          x, n;

  if (!_GetFields)
  {
    jclass clsClass = (*env)->FindClass(env, "java/lang/Class");
    jclass clsField = (*env)->FindClass(env, "java/lang/reflect/Field");

    _GetModifiers = (*env)->GetMethodID(env, clsField, "getModifiers", "()I");
    _Get          = (*env)->GetMethodID(env, clsField, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    _Set          = (*env)->GetMethodID(env, clsField, "set", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    _GetFields    = (*env)->GetMethodID(env, clsClass, "getFields", "()[Ljava/lang/reflect/Field;");
    (*env)->DeleteLocalRef(env, clsField);
    (*env)->DeleteLocalRef(env, clsClass);
  }
  aFields = (*env)->CallObjectMethod(env, cls, _GetFields);
  n = aFields ? (*env)->GetArrayLength(env, aFields) : 0;
  for (x = 0; (x < n) && !(*env)->ExceptionCheck(env); x++)
  {
    jobject Field = (*env)->GetObjectArrayElement(env, aFields, x);

    if (!((*env)->CallIntMethod(env, Field, _GetModifiers) & 0x18))
    {
      jobject Value = (*env)->CallObjectMethod(env, Field, _Get, src);

      if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, Field, _Set, dst, Value);
      (*env)->DeleteLocalRef(env, Value);
    }
    (*env)->DeleteLocalRef(env, Field);
  }
  (*env)->DeleteLocalRef(env, aFields);
  (*env)->DeleteLocalRef(env, cls);
}

static jobject NewCopy(JNIEnv *env, jobject src)
{
  jclass  cls = (*env)->GetObjectClass(env, src);
  jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));

  if (obj) Copy(env, obj, src);
  (*env)->DeleteLocalRef(env, cls);
  return obj;
}

/* Replaces *pRef with a global ref to a copy of obj (none for null). */
static void Put(JNIEnv *env, jobject *pRef, jobject obj)
{
  jobject New = obj ? NewCopy(env, obj) : NULL;

  if (obj && !New) return;
  if (*pRef) (*env)->DeleteGlobalRef(env, *pRef);
  *pRef = New ? (*env)->NewGlobalRef(env, New) : NULL;
  (*env)->DeleteLocalRef(env, New);
}

/* Fills dst (or a new object when dst is null) from the stored ref; null when nothing is stored. */
static jobject Fill(JNIEnv *env, jobject dst, jobject Ref)
{
  if (!Ref) return NULL;
  if (!dst) return NewCopy(env, Ref);
  Copy(env, dst, Ref);
  return dst;
}

static void ClearList(JNIEnv *env, List *L)
{
  while (L->n > 0) (*env)->DeleteGlobalRef(env, L->a[--L->n]);
}

static Store *Lock(JNIEnv *env, jobject self)
{
  jclass cls = (*env)->GetObjectClass(env, self);
  int    h   = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "_Hotspotter", "I"));

  (*env)->DeleteLocalRef(env, cls);
  pthread_mutex_lock(&_Lock);
  return ((h > 0) && (h <= _iStores)) ? _aStores[h - 1] : NULL;
}

static void Unlock(void) { pthread_mutex_unlock(&_Lock); }

static jobject GetItem(JNIEnv *env, jobject self, List *(*Which)(Store *), jobject obj, jint i)
{
  Store  *S = Lock(env, self);
  List   *L = S ? Which(S) : NULL;
  jobject Result = (L && (i >= 0) && (i < L->n)) ? Fill(env, obj, L->a[i]) : NULL;

  Unlock();
  return Result;
}

static jobject SetItem(JNIEnv *env, jobject self, List *(*Which)(Store *), jobject obj, jint i)
{
  Store  *S = Lock(env, self);
  List   *L = S ? Which(S) : NULL;
  jobject Result = NULL;

  if (L && obj && (i >= 0) && (i < L->n))
  {
    Put(env, &L->a[i], obj);
    Result = L->a[i] ? NewCopy(env, L->a[i]) : NULL;
  }
  Unlock();
  return Result;
}

static jobject AddItem(JNIEnv *env, jobject self, List *(*Which)(Store *), jobject obj)
{
  Store  *S = Lock(env, self);
  List   *L = S ? Which(S) : NULL;
  jobject Result = NULL;

  if (L && obj)
  {
    if (L->n == L->iMax)
    {
      jobject *a = realloc(L->a, (L->iMax * 2 + 8) * sizeof(jobject));

      if (a) { L->a = a; L->iMax = L->iMax * 2 + 8; }
    }
    if (L->n < L->iMax)
    {
      L->a[L->n] = NULL;
      Put(env, &L->a[L->n], obj);
      if (L->a[L->n]) Result = NewCopy(env, L->a[L->n++]);
    }
  }
  Unlock();
  return Result;
}

static void RemoveItem(JNIEnv *env, jobject self, List *(*Which)(Store *), jint i)
{
  Store *S = Lock(env, self);
  List  *L = S ? Which(S) : NULL;

  if (L && (i >= 0) && (i < L->n))
  {
    (*env)->DeleteGlobalRef(env, L->a[i]);
    memmove(&L->a[i], &L->a[i + 1], (L->n - i - 1) * sizeof(jobject));
    L->n--;
  }
  Unlock();
}

static jint CountItems(JNIEnv *env, jobject self, List *(*Which)(Store *))
{
  Store *S = Lock(env, self);
  jint   n = S ? Which(S)->n : 0;

  Unlock();
  return n;
}

/* Index of the first entry whose StrName equals StrName ignoring case, or -1. Call locked. */
static jint IndexOfName(JNIEnv *env, List *L, jstring StrName)
{
  jint x;

  for (x = 0; L && StrName && (x < L->n); x++)
  {
    jclass    cls   = (*env)->GetObjectClass(env, L->a[x]);
    jobject   Name  = (*env)->GetObjectField(env, L->a[x], (*env)->GetFieldID(env, cls, "StrName", "Ljava/lang/String;"));
    jclass    clsStr = (*env)->GetObjectClass(env, StrName);
    jboolean  bSame = Name && (*env)->CallBooleanMethod(env, StrName,
                        (*env)->GetMethodID(env, clsStr, "equalsIgnoreCase", "(Ljava/lang/String;)Z"), Name);

    (*env)->DeleteLocalRef(env, clsStr);
    (*env)->DeleteLocalRef(env, Name);
    (*env)->DeleteLocalRef(env, cls);
    if (bSame) return x;
  }
  return -1;
}

/* Index of the first entry whose iLocaleId is iId, or -1. Call locked. */
static jint IndexOfLocaleId(JNIEnv *env, List *L, jint iId)
{
  jint x;

  for (x = 0; L && (x < L->n); x++)
  {
    jclass cls  = (*env)->GetObjectClass(env, L->a[x]);
    jint   iCur = (*env)->GetIntField(env, L->a[x], (*env)->GetFieldID(env, cls, "iLocaleId", "I"));

    (*env)->DeleteLocalRef(env, cls);
    if (iCur == iId) return x;
  }
  return -1;
}

static List *Prefs(Store *S)   { return &S->Prefs; }
static List *Locales(Store *S) { return &S->Locales; }

#define NATIVE(Type, Name) JNIEXPORT Type JNICALL Java_com_cyletro_hotspot_HotspotUser_##Name

NATIVE(jint, Create)(JNIEnv *env, jobject self)
{
  Store **a;
  jint    h = 0;

  pthread_mutex_lock(&_Lock);
  if ((a = realloc(_aStores, (_iStores + 1) * sizeof(Store *))) != NULL)
  {
    _aStores = a;
    if ((_aStores[_iStores] = calloc(1, sizeof(Store))) != NULL) h = ++_iStores;
  }
  Unlock();
  return h;
}

NATIVE(jint, GetId)(JNIEnv *env, jobject self)
{
  Store *S = Lock(env, self);
  jint   iId = 0;

  if (S && S->Account)
  {
    jclass cls = (*env)->GetObjectClass(env, S->Account);

    iId = (*env)->GetIntField(env, S->Account, (*env)->GetFieldID(env, cls, "iId", "I"));
    (*env)->DeleteLocalRef(env, cls);
  }
  Unlock();
  return iId;
}

NATIVE(jboolean, SetAccount)(JNIEnv *env, jobject self, jobject Account)
{
  Store   *S = Lock(env, self);
  jboolean bResult = JNI_FALSE;

  if (S)
  {
    Put(env, &S->Account, Account);
    bResult = S->Account != NULL;
  }
  Unlock();
  return bResult;
}

NATIVE(void, ClearAccount)(JNIEnv *env, jobject self)
{
  Store *S = Lock(env, self);

  if (S)
  {
    Put(env, &S->Account, NULL);
    Put(env, &S->Location, NULL);
    ClearList(env, &S->Prefs);
    ClearList(env, &S->Locales);
  }
  Unlock();
}

NATIVE(jobject, GetLocation)(JNIEnv *env, jobject self, jobject Coord)
{
  Store  *S = Lock(env, self);
  jobject Result = (S && S->Location) ? Fill(env, Coord, S->Location) : Coord;

  Unlock();
  return Result;
}

NATIVE(void, SetLocation)(JNIEnv *env, jobject self, jobject Coord)
{
  Store *S = Lock(env, self);

  if (S) Put(env, &S->Location, Coord);
  Unlock();
}

NATIVE(jobject, GetPreference)(JNIEnv *env, jobject self, jobject Pref, jint i)
{ return GetItem(env, self, Prefs, Pref, i); }

NATIVE(jobject, SetPreference)(JNIEnv *env, jobject self, jobject Pref, jint i)
{ return SetItem(env, self, Prefs, Pref, i); }

NATIVE(jobject, AddPreference)(JNIEnv *env, jobject self, jobject Pref)
{ return AddItem(env, self, Prefs, Pref); }

NATIVE(void, RemovePreference)(JNIEnv *env, jobject self, jint i)
{ RemoveItem(env, self, Prefs, i); }

NATIVE(jint, GetPreferenceCount)(JNIEnv *env, jobject self)
{ return CountItems(env, self, Prefs); }

NATIVE(jint, GetPreferenceIndex)(JNIEnv *env, jobject self, jstring StrName)
{
  Store *S = Lock(env, self);
  jint   i = S ? IndexOfName(env, &S->Prefs, StrName) : -1;

  Unlock();
  return i;
}

NATIVE(jobject, FindPreference)(JNIEnv *env, jobject self, jobject Pref, jstring StrName)
{
  Store  *S = Lock(env, self);
  jint    i = S ? IndexOfName(env, &S->Prefs, StrName) : -1;
  jobject Result = (i >= 0) ? Fill(env, Pref, S->Prefs.a[i]) : NULL;

  Unlock();
  return Result;
}

NATIVE(jobject, GetLocale)(JNIEnv *env, jobject self, jobject Locale, jint i)
{ return GetItem(env, self, Locales, Locale, i); }

NATIVE(jobject, SetLocale)(JNIEnv *env, jobject self, jobject Locale, jint i)
{ return SetItem(env, self, Locales, Locale, i); }

NATIVE(jobject, AddLocale)(JNIEnv *env, jobject self, jobject Locale)
{ return AddItem(env, self, Locales, Locale); }

NATIVE(void, RemoveLocale)(JNIEnv *env, jobject self, jint i)
{ RemoveItem(env, self, Locales, i); }

NATIVE(jint, GetLocaleCount)(JNIEnv *env, jobject self)
{ return CountItems(env, self, Locales); }

NATIVE(jint, GetLocaleIndex)(JNIEnv *env, jobject self, jint iId)
{
  Store *S = Lock(env, self);
  jint   i = S ? IndexOfLocaleId(env, &S->Locales, iId) : -1;

  Unlock();
  return i;
}

NATIVE(jobject, FindLocale)(JNIEnv *env, jobject self, jobject Locale, jstring StrName)
{
  Store  *S = Lock(env, self);
  jint    i = S ? IndexOfName(env, &S->Locales, StrName) : -1;
  jobject Result = (i >= 0) ? Fill(env, Locale, S->Locales.a[i]) : NULL;

  Unlock();
  return Result;
}

NATIVE(jobject, FindLocaleById)(JNIEnv *env, jobject self, jobject Locale, jint iId)
{
  Store  *S = Lock(env, self);
  jint    i = S ? IndexOfLocaleId(env, &S->Locales, iId) : -1;
  jobject Result = (i >= 0) ? Fill(env, Locale, S->Locales.a[i]) : NULL;

  Unlock();
  return Result;
}
