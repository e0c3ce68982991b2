#!/usr/bin/env python3
"""Writes the pom's explicit dependency list the way Gradle would resolve it.

Maven cannot resolve androidx on its own (AAR-only artifacts named without <type>aar</type>, Kotlin
multiplatform redirects in Gradle module metadata, nearest-wins instead of highest-wins), so the pom
lists every artifact of the resolved graph with a *:* exclusion. Rerun this only when a root changes:
  python3 tools/resolve-deps.py > /tmp/deps.xml   (then paste between the markers in pom.xml)
"""
import json, re, sys, urllib.request, functools
from xml.etree import ElementTree as ET

REPO = 'https://repo.maven.apache.org/maven2'
COMPILE = [
    'org.jetbrains.kotlin:kotlin-stdlib:2.4.21',
    'org.jetbrains.kotlinx:kotlinx-coroutines-android:1.10.2',
    'com.google.code.gson:gson:2.13.2',
    'com.google.guava:guava:33.5.0-android',
    'androidx.core:core-ktx:1.16.0',
    'androidx.activity:activity-compose:1.10.1',
    'androidx.compose.ui:ui:1.9.4',
    'androidx.compose.foundation:foundation:1.9.4',
    'androidx.compose.material3:material3:1.4.0',
    'androidx.lifecycle:lifecycle-viewmodel-ktx:2.9.4',
    'androidx.lifecycle:lifecycle-viewmodel-savedstate:2.9.4',
    'androidx.room:room-runtime:2.6.1',
    'androidx.room:room-ktx:2.6.1',
    'com.google.dagger:hilt-android:2.60.1',
]
TEST = [
    'junit:junit:4.13.2',
    'org.robolectric:robolectric:4.18.1',
    'androidx.test:core:1.7.0',
    'androidx.test:monitor:1.8.0',
    'androidx.test.espresso:espresso-idling-resource:3.7.0',
]
SKIP = {'org.robolectric:android-all-instrumented', 'org.robolectric:android-all',
        'org.jetbrains.kotlin:kotlin-stdlib-jdk7', 'org.jetbrains.kotlin:kotlin-stdlib-jdk8'}  # empty since 1.8
PIN = {('org.robolectric', 'nativeruntime-dist-compat'): '1.0.19'}  # the last one with Arm's libraries


@functools.lru_cache(None)
def fetch(path):
    try:
        with urllib.request.urlopen(f'{REPO}/{path}', timeout=60) as r:
            return r.read().decode()
    except Exception:
        return None


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]


def pick_variant(mod):
    best = None
    for var in mod.get('variants', []):
        at = var.get('attributes', {})
        if at.get('org.gradle.usage') not in ('java-runtime', 'kotlin-runtime'):
            continue
        if at.get('org.gradle.category', 'library') != 'library':
            continue
        plat = at.get('org.jetbrains.kotlin.platform.type')
        score = {'androidJvm': 3, 'jvm': 2, None: 1}.get(plat, -1)
        if at.get('org.gradle.libraryelements') == 'aar':
            score += 1
        if score >= 0 and (best is None or score > best[0]):
            best = (score, var)
    return best and best[1]


@functools.lru_cache(None)
def describe(g, a, v):
    """-> (packaging, [(g, a, v)], [(g, a, v) constraints]) or None when nothing is published."""
    text = fetch(base(g, a, v) + '.module')
    if text:
        mod = json.loads(text)
        var = pick_variant(mod)
        if var is None:
            return ('pom', [], [])
        if 'available-at' in var:
            at = var['available-at']
            return ('redirect', [(at['group'], at['module'], at['version'])], [])
        files = [f['name'] for f in var.get('files', [])]
        pkg = 'aar' if any(f.endswith('.aar') for f in files) else ('jar' if files else 'pom')
        deps, cons, platform = [], [], {}
        for d in var.get('dependencies', []):
            ver = d.get('version', {})
            ver = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
            if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'):
                platform.update(parent_managed(d['group'], d['module'], ver))
                continue
            ver = ver or platform.get((d['group'], d['module']))
            if ver:
                deps.append((d['group'], d['module'], ver))
        for d in var.get('dependencyConstraints', []):
            ver = d.get('version', {})
            ver = ver.get('strictly') or ver.get('requires')
            if ver:
                cons.append((d['group'], d['module'], ver))
        return (pkg, deps, cons)
    text = fetch(base(g, a, v) + '.pom')
    if text is None:
        return None
    text = re.sub(r'\sxmlns="[^"]+"', '', text, count=1)
    root = ET.fromstring(text)
    props = {'project.version': v, 'version': v, 'pom.version': v}
    for p in root.findall('properties/*'):
        props[p.tag] = (p.text or '').strip()
    parent = root.find('parent')
    if parent is not None:
        props.setdefault('project.parent.version', parent.findtext('version'))
    managed = {}
    if parent is not None:
        managed.update(parent_managed(parent.findtext('groupId'), parent.findtext('artifactId'), parent.findtext('version')))

    def sub(s):
        return re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), (s or '').strip())
    for d in root.findall('dependencyManagement/dependencies/dependency'):
        ga, mv = (sub(d.findtext('groupId')), sub(d.findtext('artifactId'))), sub(d.findtext('version'))
        if d.findtext('scope') == 'import':
            managed.update(parent_managed(*ga, mv))
        else:
            managed[ga] = mv
    deps = []
    for d in root.findall('dependencies/dependency'):
        if d.findtext('scope', 'compile') not in ('compile', 'runtime') or d.findtext('optional') == 'true':
            continue
        dg, da = sub(d.findtext('groupId')), sub(d.findtext('artifactId'))
        dv = sub(d.findtext('version')) or managed.get((dg, da))
        if dv:
            dv = dv.strip('[]()').split(',')[0]
            deps.append((dg, da, dv))
    return (root.findtext('packaging', 'jar'), deps, [])


@functools.lru_cache(None)
def parent_managed(g, a, v):
    text = fetch(base(g, a, v) + '.pom')
    if not text:
        return {}
    root = ET.fromstring(re.sub(r'\sxmlns="[^"]+"', '', text, count=1))
    props = {p.tag: (p.text or '').strip() for p in root.findall('properties/*')}
    props['project.version'] = v
    out = {}
    for d in root.findall('dependencyManagement/dependencies/dependency'):
        s = lambda t: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), (t or '').strip())
        out[(s(d.findtext('groupId')), s(d.findtext('artifactId')))] = s(d.findtext('version'))
    return out


def resolve(roots):
    want = {}
    for r in roots:
        g, a, v = r.split(':')
        want[(g, a)] = v
    while True:
        chosen, cons, seen, order = dict(want), {}, set(), []
        queue = list(want)
        while queue:
            ga = queue.pop(0)
            if ga in seen or f'{ga[0]}:{ga[1]}' in SKIP:
                continue
            seen.add(ga)
            info = describe(ga[0], ga[1], chosen[ga])
            if info is None:
                print(f'<!-- not found: {ga} {chosen[ga]} -->', file=sys.stderr)
                continue
            order.append(ga)
            for (dg, da, dv) in info[1]:
                k = (dg, da)
                if k not in chosen or vkey(dv) > vkey(chosen[k]):
                    chosen[k] = dv
                    seen.discard(k)
                queue.append(k)
            for (cg, ca, cv) in info[2]:
                k = (cg, ca)
                if k not in cons or vkey(cv) > vkey(cons[k]):
                    cons[k] = cv
        changed = False
        for k, cv in cons.items():
            if k in seen and vkey(cv) > vkey(chosen[k]) and vkey(cv) > vkey(want.get(k, '0')):
                want[k] = cv
                changed = True
        for k in seen:
            if vkey(chosen[k]) > vkey(want.get(k, '0')):
                want[k] = chosen[k]
                changed = True
        if not changed:
            return {k: (chosen[k], describe(k[0], k[1], chosen[k])[0]) for k in order}


def main():
    main_set = resolve(COMPILE)
    test_set = resolve(COMPILE + TEST)
    out = []
    for scope, items in (('compile', main_set), ('test', {k: v for k, v in test_set.items() if k not in main_set})):
        for (g, a), (v, pkg) in sorted(items.items()):
            if pkg in ('redirect', 'pom'):
                continue
            v = PIN.get((g, a), v)
            t = '<type>aar</type>' if pkg == 'aar' else ''
            s = '' if scope == 'compile' else '<scope>test</scope>'
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{s}'
                       f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    print('\n'.join(out))


main()
