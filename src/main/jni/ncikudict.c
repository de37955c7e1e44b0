/*
 * ncikudict: the dictionary index library behind util.NcikuDictJni.
 *
 * Each inserted index file is sorted UTF-8 text, one entry a line:
 *     key<TAB>dicType<TAB>entryId<TAB>entryType<TAB>entryContentJson
 * The key is the headword lowercased with its spaces removed, and the lines are in byte order
 * of the key (LC_ALL=C sort). Dictionary N is the N-th file inserted since the last
 * initNcikuInstence. A lookup finds the entries of one dictionary whose key starts with the
 * normalised word; they form one contiguous run of the sorted file, so an exact key comes
 * first. The main list (lookup) and the tooltip list (toolTipLookup) are kept apart.
 * The Java object is replaced at every dictionary switch, so the state is global here and
 * guarded by one mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
	char *key;
	char *dicType;
	char *entryId;
	char *entryType;
	char *content;
};

struct dict {
	char *path;
	char *data;
	struct entry *entries;
	long count;
	int loaded;
};

/* A lookup result: entries first .. first+count-1 of dictionary dict. */
struct result {
	int dict;
	long first;
	long count;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct dict *dicts = NULL;
static int dictNum = 0;
static struct result mainList = { -1, 0, 0 };
static struct result toolTipList = { -1, 0, 0 };

static void freeDicts(void)
{
	int i;
	for (i = 0; i < dictNum; i++) {
		free(dicts[i].path);
		free(dicts[i].data);
		free(dicts[i].entries);
	}
	free(dicts);
	dicts = NULL;
	dictNum = 0;
}

/* Reads the whole file and splits it in place into entries. Lines without five fields are skipped. */
static int loadDict(struct dict *d)
{
	FILE *f = fopen(d->path, "rb");
	long size, lines = 0, i;
	char *p, *end;

	if (f == NULL)
		return 0;
	if (fseek(f, 0, SEEK_END) != 0 || (size = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0) {
		fclose(f);
		return 0;
	}
	d->data = malloc(size + 1);
	if (d->data == NULL || (long) fread(d->data, 1, size, f) != size) {
		fclose(f);
		free(d->data);
		d->data = NULL;
		return 0;
	}
	fclose(f);
	d->data[size] = '\0';

	for (i = 0; i < size; i++)
		if (d->data[i] == '\n')
			lines++;
	d->entries = malloc((lines + 1) * sizeof(struct entry));
	if (d->entries == NULL)
		return 0;

	d->count = 0;
	for (p = d->data; p < d->data + size; p = end + 1) {
		char *fields[5];
		int n = 1;

		end = strchr(p, '\n');
		if (end == NULL)
			end = d->data + size;
		*end = '\0';
		if (end > p && end[-1] == '\r')
			end[-1] = '\0';

		fields[0] = p;
		while (n < 5 && (p = strchr(p, '\t')) != NULL) {
			*p++ = '\0';
			fields[n++] = p;
		}
		if (n < 5)
			continue;
		d->entries[d->count].key = fields[0];
		d->entries[d->count].dicType = fields[1];
		d->entries[d->count].entryId = fields[2];
		d->entries[d->count].entryType = fields[3];
		d->entries[d->count].content = fields[4];
		d->count++;
	}
	d->loaded = 1;
	return 1;
}

/*
 * The word as the Java side compares keys: spaces removed and lowercased (ASCII letters; other
 * characters are kept as they are), written as standard UTF-8.
 */
static char *normalise(JNIEnv *env, jstring word)
{
	jsize len = (*env)->GetStringLength(env, word);
	const jchar *s = (*env)->GetStringChars(env, word, NULL);
	char *out = malloc(3 * (size_t) len + 1);
	char *o = out;
	jsize i;

	if (s == NULL || out == NULL) {
		if (s != NULL)
			(*env)->ReleaseStringChars(env, word, s);
		free(out);
		return NULL;
	}
	for (i = 0; i < len; i++) {
		unsigned long c = s[i];

		if (c == ' ')
			continue;
		if (c >= 'A' && c <= 'Z')
			c += 'a' - 'A';
		if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len && s[i + 1] >= 0xDC00 && s[i + 1] <= 0xDFFF) {
			c = 0x10000 + ((c - 0xD800) << 10) + (s[i + 1] - 0xDC00);
			i++;
		}
		if (c < 0x80) {
			*o++ = (char) c;
		} else if (c < 0x800) {
			*o++ = (char) (0xC0 | (c >> 6));
			*o++ = (char) (0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			*o++ = (char) (0xE0 | (c >> 12));
			*o++ = (char) (0x80 | ((c >> 6) & 0x3F));
			*o++ = (char) (0x80 | (c & 0x3F));
		} else {
			*o++ = (char) (0xF0 | (c >> 18));
			*o++ = (char) (0x80 | ((c >> 12) & 0x3F));
			*o++ = (char) (0x80 | ((c >> 6) & 0x3F));
			*o++ = (char) (0x80 | (c & 0x3F));
		}
	}
	*o = '\0';
	(*env)->ReleaseStringChars(env, word, s);
	return out;
}

/* A Java string from standard UTF-8 (NewStringUTF expects modified UTF-8). */
static jstring newString(JNIEnv *env, const char *utf8)
{
	const unsigned char *p = (const unsigned char *) utf8;
	size_t len = strlen(utf8);
	jchar *buf = malloc((len + 1) * sizeof(jchar));
	jsize n = 0;
	jstring str;

	if (buf == NULL)
		return NULL;
	while (*p) {
		unsigned long c;
		int more, k;

		if (*p < 0x80) {
			c = *p;
			more = 0;
		} else if ((*p & 0xE0) == 0xC0) {
			c = *p & 0x1F;
			more = 1;
		} else if ((*p & 0xF0) == 0xE0) {
			c = *p & 0x0F;
			more = 2;
		} else if ((*p & 0xF8) == 0xF0) {
			c = *p & 0x07;
			more = 3;
		} else {
			c = 0xFFFD;
			more = 0;
		}
		p++;
		for (k = 0; k < more; k++) {
			if ((*p & 0xC0) != 0x80) {
				c = 0xFFFD;
				break;
			}
			c = (c << 6) | (*p++ & 0x3F);
		}
		if (c >= 0x10000) {
			c -= 0x10000;
			buf[n++] = (jchar) (0xD800 + (c >> 10));
			buf[n++] = (jchar) (0xDC00 + (c & 0x3FF));
		} else {
			buf[n++] = (jchar) c;
		}
	}
	str = (*env)->NewString(env, buf, n);
	free(buf);
	return str;
}

/* Fills list with the entries of dictionary n whose key starts with word. */
static jboolean search(JNIEnv *env, struct result *list, jint n, jstring word)
{
	char *prefix = normalise(env, word);
	struct dict *d;
	size_t len;
	long lo, hi, end, found;

	pthread_mutex_lock(&lock);
	list->dict = n;
	list->first = 0;
	list->count = 0;
	if (prefix != NULL && n >= 0 && n < dictNum && dicts[n].loaded) {
		d = &dicts[n];
		len = strlen(prefix);
		/* first key not below the prefix */
		lo = 0;
		hi = d->count;
		while (lo < hi) {
			long mid = lo + (hi - lo) / 2;
			if (strcmp(d->entries[mid].key, prefix) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		for (end = lo; end < d->count && strncmp(d->entries[end].key, prefix, len) == 0; end++)
			;
		list->first = lo;
		list->count = end - lo;
	}
	found = list->count;
	pthread_mutex_unlock(&lock);
	free(prefix);
	return found > 0 ? JNI_TRUE : JNI_FALSE;
}

static void setString(JNIEnv *env, jobject info, jclass cls, const char *name, const char *value)
{
	jfieldID field = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
	jstring str = newString(env, value);

	(*env)->SetObjectField(env, info, field, str);
	(*env)->DeleteLocalRef(env, str);
}

/*
 * Fills info from item pos of list; n names the dictionary the list was looked up in. With no
 * such item, entrySearch and dicType are set to "" and false is returned.
 */
static jboolean itemInfo(JNIEnv *env, struct result *list, jlong n, jlong pos, jobject info)
{
	jclass cls = (*env)->GetObjectClass(env, info);
	jboolean found = JNI_FALSE;

	pthread_mutex_lock(&lock);
	if (n == list->dict && pos >= 0 && pos < list->count) {
		long index = list->first + (long) pos;
		struct entry *e = &dicts[list->dict].entries[index];

		(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "idxOffset", "I"), (jint) index);
		setString(env, info, cls, "entryID", e->entryId);
		setString(env, info, cls, "entrySearch", e->key);
		setString(env, info, cls, "entryContent", e->content);
		setString(env, info, cls, "dicType", e->dicType);
		setString(env, info, cls, "entryType", e->entryType);
		found = JNI_TRUE;
	} else {
		setString(env, info, cls, "entrySearch", "");
		setString(env, info, cls, "dicType", "");
	}
	pthread_mutex_unlock(&lock);
	(*env)->DeleteLocalRef(env, cls);
	return found;
}

JNIEXPORT void JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_initNcikuInstence(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	freeDicts();
	mainList.dict = toolTipList.dict = -1;
	mainList.count = toolTipList.count = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_insertDict(JNIEnv *env, jobject thiz, jstring searchOrderPath)
{
	const char *path = (*env)->GetStringUTFChars(env, searchOrderPath, NULL);
	struct dict *grown;
	size_t len;

	if (path == NULL)
		return;
	pthread_mutex_lock(&lock);
	grown = realloc(dicts, (dictNum + 1) * sizeof(struct dict));
	if (grown != NULL) {
		dicts = grown;
		memset(&dicts[dictNum], 0, sizeof(struct dict));
		len = strlen(path) + 1;
		dicts[dictNum].path = malloc(len);
		if (dicts[dictNum].path != NULL) {
			memcpy(dicts[dictNum].path, path, len);
			dictNum++;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, searchOrderPath, path);
}

/* Loads every inserted dictionary not loaded yet; false when none is inserted or one fails. */
JNIEXPORT jboolean JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_inital(JNIEnv *env, jobject thiz)
{
	jboolean ok;
	int i;

	pthread_mutex_lock(&lock);
	ok = dictNum > 0 ? JNI_TRUE : JNI_FALSE;
	for (i = 0; i < dictNum; i++)
		if (!dicts[i].loaded && !loadDict(&dicts[i]))
			ok = JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_lookup(JNIEnv *env, jobject thiz, jint startIndex, jstring word)
{
	return search(env, &mainList, startIndex, word);
}

JNIEXPORT jlong JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getMatchNum(JNIEnv *env, jobject thiz)
{
	jlong count;

	pthread_mutex_lock(&lock);
	count = mainList.count;
	pthread_mutex_unlock(&lock);
	return count;
}

JNIEXPORT jboolean JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getItemIntroInfo(JNIEnv *env, jobject thiz, jlong index, jlong pos, jobject ncikuDictInfo)
{
	return itemInfo(env, &mainList, index, pos, ncikuDictInfo);
}

JNIEXPORT jboolean JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_toolTipLookup(JNIEnv *env, jobject thiz, jint startIndex, jstring keyword)
{
	return search(env, &toolTipList, startIndex, keyword);
}

JNIEXPORT jlong JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getToolTipMatchNum(JNIEnv *env, jobject thiz)
{
	jlong count;

	pthread_mutex_lock(&lock);
	count = toolTipList.count;
	pthread_mutex_unlock(&lock);
	return count;
}

JNIEXPORT jboolean JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getToolTipItemIntroInfo(JNIEnv *env, jobject thiz, jlong index, jlong pos, jobject ncikuDictInfo)
{
	return itemInfo(env, &toolTipList, index, pos, ncikuDictInfo);
}

/* The index files hold no entry HTML. */
JNIEXPORT jstring JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getItemHtml__JJ(JNIEnv *env, jobject thiz, jlong index, jlong count)
{
	return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getItemHtmlFromEntryid(JNIEnv *env, jobject thiz, jlong index, jlong count)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_naver_android_globaldict_util_NcikuDictJni_getItemHtml__JJLjava_lang_String_2(JNIEnv *env, jobject thiz, jlong index, jlong count, jstring filename)
{
	return JNI_FALSE;
}
