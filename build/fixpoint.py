#!/usr/bin/env python3
"""Compile every Java file of src/main/java (+ stubs/java + generated) with javac, drop the
first-commit files that fail, repeat until what is left compiles. Prints the excluded files with
a reason; with --write, writes them into pom.xml between the EXCLUDES markers.
Run from the repo root after `mvn -q generate-sources` (the class path is read once into
target/cp.txt; --cp reads it again). Named files: their errors are printed."""
import os, re, subprocess, sys, collections, tempfile, glob
root = os.getcwd()
T = os.path.join(root, 'target')
cpf = os.path.join(T, 'cp.txt')
if '--cp' in sys.argv or not os.path.exists(cpf):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpf], check=True)
cp = open(cpf).read().strip() + ':' + os.path.join(T, 'aar-classes')
def files(d):
    return sorted(glob.glob(os.path.join(d, '**', '*.java'), recursive=True))
main = [os.path.relpath(f) for f in files('src/main/java')]
stubs = [os.path.relpath(f) for f in files('stubs/java')]
fixed = [os.path.relpath(f) for f in files('target/generated-sources/android')]
only = [a for a in sys.argv[1:] if not a.startswith('--')]
cur = main + stubs
reasons = {}
out = tempfile.mkdtemp()
rnd = 0
while True:
    rnd += 1
    with open(os.path.join(out, 'args'), 'w') as f:
        f.write('\n'.join('"%s"' % x for x in cur + fixed))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                        '-implicit:none', '-d', os.path.join(out, 'c'), '-cp', cp, '@' + os.path.join(out, 'args')],
                       capture_output=True, text=True)
    errs = collections.defaultdict(list)
    lines = r.stderr.splitlines()
    for i, l in enumerate(lines):
        m = re.match(r'^(.*\.java):(\d+): error: (.*)$', l)
        if m:
            msg = m.group(3)
            # symbol detail is two lines below for cannot find symbol
            for k in range(i + 1, min(i + 5, len(lines))):
                mm = re.match(r'\s+symbol:\s+(?:class|variable|method|package)?\s*(.*)$', lines[k])
                if mm:
                    msg = msg + ': ' + mm.group(1); break
                if re.match(r'^.*\.java:\d+: ', lines[k]): break
            errs[os.path.relpath(m.group(1))].append(msg)
    bad_fixed = [f for f in errs if f in fixed]
    if bad_fixed and '--quiet' not in sys.argv:
        for f in bad_fixed:
            print('ERROR in non-excludable file', f, errs[f][:5], file=sys.stderr)
    drop = [f for f in errs if f in cur]
    if not drop:
        if r.returncode != 0 and not bad_fixed:
            print(r.stderr[-3000:], file=sys.stderr)
        break
    for f in drop:
        c = collections.Counter(errs[f])
        reasons[f] = (rnd, c.most_common(1)[0][0], len(errs[f]))
        if f in only:
            print('==', f, file=sys.stderr); print('\n'.join(sorted(set(errs[f]))[:60]), file=sys.stderr)
    cur = [f for f in cur if f not in drop]
    print('round %d: %d files fail, %d left' % (rnd, len(drop), len(cur)), file=sys.stderr)
excl = sorted(reasons)
print('compiles: %d of %d; excluded: %d' % (len([f for f in cur if f in main]), len(main), len(excl)), file=sys.stderr)
for f in excl:
    if f in stubs: print('stubs file excluded:', f, reasons[f][1], file=sys.stderr)
def why(f):
    rnd, msg, n = reasons[f]
    m = re.search(r'cannot find symbol: (.*)', msg)
    w = ('needs ' + m.group(1).split('(')[0].split(' location')[0].strip()) if m else msg
    if rnd > 1: w = 'needs excluded files (' + w + ')'
    return re.sub(r'--+', '-', w).replace('<', '(').replace('>', ')')[:90]
rows = ['            <exclude>%s</exclude> <!-- %s -->' % (f.split('/java/', 1)[1], why(f)) for f in excl]
# Tests: those that do not compile against what compiles wait on the test exclude list.
tests = [os.path.relpath(f) for f in files('src/test/java')]
tcur, texcl = list(tests), []
while tcur:
    with open(os.path.join(out, 'targs'), 'w') as f:
        f.write('\n'.join('"%s"' % x for x in tcur))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '-implicit:none',
                        '-d', os.path.join(out, 't'), '-cp', cp + ':' + os.path.join(out, 'c'), '@' + os.path.join(out, 'targs')],
                       capture_output=True, text=True)
    bad = {os.path.relpath(m.group(1)) for m in re.finditer(r'^(.*\.java):\d+: error:', r.stderr, re.M)}
    bad &= set(tcur)
    if not bad: break
    texcl += sorted(bad)
    tcur = [f for f in tcur if f not in bad]
if texcl: print('tests excluded:', ', '.join(texcl), file=sys.stderr)
trows = ['            <testExclude>%s</testExclude>' % f.split('/java/', 1)[1] for f in sorted(texcl)]
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    a = pom.index('<!-- EXCLUDES'); a = pom.index('\n', a) + 1
    b = pom.index('          </excludes>')
    pom = pom[:a] + ''.join(r + '\n' for r in rows) + pom[b:]
    a = pom.index('<!-- TEST EXCLUDES'); a = pom.index('\n', a) + 1
    b = pom.index('          </testExcludes>')
    pom = pom[:a] + ''.join(r + '\n' for r in trows) + pom[b:]
    open('pom.xml', 'w').write(pom)
elif '--list' in sys.argv:
    print('\n'.join(rows))
