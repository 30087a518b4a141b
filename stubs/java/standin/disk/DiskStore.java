/*
 * Stand-in for the net disk server's data (the server is not to be had here): the disks, kept in
 * memory. A disk is named by its root id: a user's account (only that user may use it) or any
 * other id (a group's disk, open to every signed-in user). Each disk holds its root folder "+",
 * its recycle bin "-" and the folders and files below them; a file keeps its revisions. Shares to
 * colleagues show in the receiver's virtual folder "*" under an id of their own (newId); share
 * links are kept per disk. Every answer is worked out from this state; contents are in Contents.
 */
package standin.disk;

import ND.AddDirRequest;
import ND.AddFileRequest;
import ND.AddRevisionRequest;
import ND.CopyDirRequest;
import ND.CopyFileRequest;
import ND.DirectoryInfo;
import ND.QueryShareLinkResponse;
import ND.QueryShareResponse;
import ND.QueryUsageResponse;
import ND.RevisionInfo;
import ND.SaveFileToDiskRequest;
import ND.ShareItem;
import ND.ShareLinkItem;
import ND.ShareLinkRequest;
import ND.ShareRequest;
import ND.ShareTo;
import ND.SubDirInfo;

import im.ResponseType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Seed;
import standin.StandInServer;

public class DiskStore
{
	public static final String ROOT = "+";
	public static final String RECYCLE = "-";
	public static final String SHARED = "*";
	/** Room on each disk. */
	public static final long QUOTA = 1L << 30;
	public static final long WARNING_RATE = 90;
	private static final String BAD_NAME_CHARS = "\\/:*?\"<>|";

	/** A request the server turns down: the result and the text the app shows. */
	public static class Refused extends Exception
	{
		public final ResponseType result;

		Refused(ResponseType result, String message)
		{
			super(message);
			this.result = result;
		}

		Refused(String message)
		{
			this(ResponseType.InternalError, message);
		}
	}

	static class Rev
	{
		int vid;
		String name;
		String hash;
		long size;
		String editor;
		long editTime;

		Rev(int vid, String name, String hash, long size, String editor, long editTime)
		{
			this.vid = vid;
			this.name = name;
			this.hash = hash;
			this.size = size;
			this.editor = editor;
			this.editTime = editTime;
		}
	}

	static class Node
	{
		final String id;
		final boolean isDir;
		String parent;
		String name; // a folder's name; a file's name is its newest revision's
		int version = 1;
		long validTime;
		String editor;
		final List<Rev> revs = new ArrayList<Rev>();

		Node(String id, boolean isDir, String parent, String name, String editor, long time)
		{
			this.id = id;
			this.isDir = isDir;
			this.parent = parent;
			this.name = name;
			this.editor = editor;
			this.validTime = time;
		}

		Rev Last()
		{
			return revs.get(revs.size() - 1);
		}

		String Name()
		{
			return isDir ? name : Last().name;
		}
	}

	static class Disk
	{
		final String root;
		final Map<String, Node> nodes = new LinkedHashMap<String, Node>();

		Disk(String root, long now)
		{
			this.root = root;
			nodes.put(ROOT, new Node(ROOT, true, "", ROOT, root, now));
			nodes.put(RECYCLE, new Node(RECYCLE, true, "", RECYCLE, root, now));
		}
	}

	static class Share
	{
		String newId;
		Disk disk;
		String objId;
		boolean isDir;
		int revision;
		String from; // the sharer's account
		String to;
		String toName;
		long time;
	}

	static class Link
	{
		String shareId;
		Disk disk;
		String objId;
		boolean isDir;
		int revision;
		long time;
		long validTime; // 0: never expires
		String password;
		String url;
	}

	/** Where an id leads for a user: the disk holding it, the node, and the share it came through. */
	static class Found
	{
		final Disk disk;
		final Node node;
		final Share via;

		Found(Disk disk, Node node, Share via)
		{
			this.disk = disk;
			this.node = node;
			this.via = via;
		}
	}

	final Seed seed;
	public final Contents contents;
	/** The share links' address: the link id is appended. */
	public String linkBase = "http://127.0.0.1:" + StandInServer.QUERY_PORT + "/ND/Link/";
	private final Map<String, Disk> m_Disks = new HashMap<String, Disk>();
	private final List<Share> m_Shares = new ArrayList<Share>();
	private final List<Link> m_Links = new ArrayList<Link>();
	private final SecureRandom m_Random = new SecureRandom();

	public DiskStore(Seed seed, Contents contents)
	{
		this.seed = seed;
		this.contents = contents;
	}

	static long Now()
	{
		return System.currentTimeMillis() / 1000;
	}

	// ---- finding things

	private Disk DiskOf(Seed.User user, String root) throws Refused
	{
		if (root == null || root.isEmpty())
			throw new Refused("没有指定网盘");
		Seed.User owner = seed.FindUser(root);
		if (owner != null ? owner.contactId != user.contactId : !Member(user, root))
			throw new Refused("无权访问该网盘");
		String name = owner != null ? owner.account : root;
		return m_Disks.computeIfAbsent(name.toLowerCase(), k -> new Disk(name, Now()));
	}

	/**
	 * A group's disk is named by the hex MD5 of "org_" and the group's id (GroupsDiskFragment):
	 * when the seed's Orgnization_Member rows name the group, only its members may use the disk.
	 */
	private boolean Member(Seed.User user, String root)
	{
		boolean known = false;
		for (Map.Entry<String, List<Map<String, Object>>> table : seed.tables.entrySet())
		{
			if (!table.getKey().equalsIgnoreCase("Orgnization_Member"))
				continue;
			for (Map<String, Object> row : table.getValue())
			{
				Long org = Number(row, "Orgnization");
				if (org == null || !Contents.Md5(("org_" + org).getBytes()).equalsIgnoreCase(root))
					continue;
				known = true;
				Long contact = Number(row, "Contact");
				if (contact != null && contact == user.contactId)
					return true;
			}
		}
		return !known;
	}

	private static Long Number(Map<String, Object> row, String column)
	{
		for (Map.Entry<String, Object> field : row.entrySet())
		{
			if (!field.getKey().equalsIgnoreCase(column) || field.getValue() == null)
				continue;
			Object v = field.getValue();
			if (v instanceof Number)
				return ((Number) v).longValue();
			try
			{
				return Long.parseLong(v.toString().trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	private static boolean IsUnder(Disk disk, Node node, String ancestor)
	{
		for (Node n = node; n != null; n = disk.nodes.get(n.parent))
			if (n.id.equals(ancestor))
				return true;
		return false;
	}

	private static boolean InRecycle(Disk disk, Node node)
	{
		return IsUnder(disk, node, RECYCLE) && !node.id.equals(RECYCLE);
	}

	/** The shares to this user whose object is still there (not in its owner's recycle bin). */
	private List<Share> SharesTo(Seed.User user)
	{
		List<Share> list = new ArrayList<Share>();
		for (Share s : m_Shares)
		{
			Node n = s.disk.nodes.get(s.objId);
			if (s.to.equalsIgnoreCase(user.account) && n != null && !InRecycle(s.disk, n))
				list.add(s);
		}
		return list;
	}

	private Found Find(Seed.User user, String root, String id) throws Refused
	{
		Disk disk = DiskOf(user, root);
		Node node = id == null ? null : disk.nodes.get(id);
		if (node != null)
			return new Found(disk, node, null);
		for (Share s : SharesTo(user))
		{
			if (s.newId.equals(id))
				return new Found(s.disk, s.disk.nodes.get(s.objId), s);
			Node inner = s.disk.nodes.get(id);
			if (s.isDir && inner != null && IsUnder(s.disk, inner, s.objId))
				return new Found(s.disk, inner, s);
		}
		throw new Refused("文件或文件夹不存在");
	}

	/** Finds an item of the user's own disk (not one seen through a share), of the kind asked. */
	private Found Own(Seed.User user, String root, String id, boolean isDir) throws Refused
	{
		Found f = Find(user, root, id);
		if (f.via != null)
			throw new Refused("共享给您的文件不能修改");
		if (f.node.isDir != isDir)
			throw new Refused(isDir ? "不是文件夹" : "不是文件");
		return f;
	}

	/** A folder things may be put in: not the recycle bin nor one in it. */
	private Node Folder(Disk disk, String did) throws Refused
	{
		Node dir = did == null ? null : disk.nodes.get(did);
		if (dir == null || !dir.isDir)
			throw new Refused("目标文件夹不存在");
		if (dir.id.equals(RECYCLE) || InRecycle(disk, dir))
			throw new Refused("不能放入回收站");
		return dir;
	}

	private static List<Node> Children(Disk disk, String did)
	{
		List<Node> list = new ArrayList<Node>();
		for (Node n : disk.nodes.values())
			if (did.equals(n.parent))
				list.add(n);
		return list;
	}

	static String CheckName(String name) throws Refused
	{
		String trimmed = name == null ? "" : name.trim();
		if (trimmed.isEmpty())
			throw new Refused("名称不能为空");
		for (char c : trimmed.toCharArray())
			if (BAD_NAME_CHARS.indexOf(c) >= 0)
				throw new Refused("名称不能包含 " + BAD_NAME_CHARS);
		return trimmed;
	}

	private static void NoFolderNamed(Disk disk, String parent, String name, String except) throws Refused
	{
		for (Node n : Children(disk, parent))
			if (n.isDir && n.name.equals(name) && !n.id.equals(except))
				throw new Refused("已有同名文件夹");
	}

	private static String FreeName(Disk disk, String parent, String name, boolean isDir)
	{
		String candidate = name;
		for (int i = 1;; i++)
		{
			boolean taken = false;
			for (Node n : Children(disk, parent))
				if (n.isDir == isDir && n.Name().equals(candidate))
					taken = true;
			if (!taken)
				return candidate;
			int dot = isDir ? -1 : name.lastIndexOf('.');
			candidate = dot > 0 ? name.substring(0, dot) + "(" + i + ")" + name.substring(dot) : name + "(" + i + ")";
		}
	}

	/** A change in a folder: its version goes up and its time is now. */
	private static void Touch(Disk disk, String did)
	{
		Node dir = disk.nodes.get(did);
		if (dir != null)
		{
			dir.version++;
			dir.validTime = Now();
		}
	}

	private static long Size(Disk disk, Node node)
	{
		if (!node.isDir)
			return node.Last().size;
		long total = 0;
		for (Node child : Children(disk, node.id))
			total += Size(disk, child);
		return total;
	}

	private static String Path(Disk disk, Node node)
	{
		StringBuilder path = new StringBuilder();
		for (Node n = node; n != null && !n.parent.isEmpty(); n = disk.nodes.get(n.parent))
			path.insert(0, "/" + n.Name());
		return path.length() == 0 ? "/" : path.toString();
	}

	private static long Used(Disk disk)
	{
		long used = 0;
		for (Node n : disk.nodes.values())
			for (Rev r : n.revs)
				used += r.size;
		return used;
	}

	private static void Room(Disk disk, long more) throws Refused
	{
		if (Used(disk) + more > QUOTA)
			throw new Refused(ResponseType.OutOfLimit, "空间不足");
	}

	private Rev Content(String hash, String name, long size, String editor) throws Refused
	{
		if (Contents.Normal(hash) == null || contents.Size(hash) != size)
			throw new Refused("文件内容尚未上传");
		return new Rev(1, CheckName(name), Contents.Normal(hash), size, editor, Now());
	}

	// ---- listing

	private SubDirInfo SubDir(Disk disk, Node dir, String id)
	{
		return new SubDirInfo(id, dir.name, dir.version, Size(disk, dir), dir.validTime, dir.editor, Path(disk, dir));
	}

	private static ND.File FileInfo(Node file, String id, List<Rev> revs)
	{
		List<RevisionInfo> infos = new ArrayList<RevisionInfo>();
		for (Rev r : revs)
			infos.add(new RevisionInfo(r.vid, r.name, r.hash, r.size, r.editor, r.editTime));
		return new ND.File(id, file.version, revs.get(revs.size() - 1).size, file.validTime, infos);
	}

	private static List<Rev> Pinned(Node file, int vid)
	{
		for (Rev r : file.revs)
			if (r.vid == vid)
				return List.of(r);
		return List.of(file.Last());
	}

	public synchronized DirectoryInfo SyncDir(Seed.User user, String root, String did) throws Refused
	{
		if (SHARED.equals(did))
			return SharedWithMe(user, root);
		Found f = Find(user, root, did);
		if (!f.node.isDir)
			throw new Refused("不是文件夹");
		Node dir = f.node;
		boolean shareTop = f.via != null && f.via.newId.equals(did);
		List<SubDirInfo> subDirs = new ArrayList<SubDirInfo>();
		List<ND.File> files = new ArrayList<ND.File>();
		for (Node child : Children(f.disk, dir.id))
		{
			if (child.isDir)
				subDirs.add(SubDir(f.disk, child, child.id));
			else
				files.add(FileInfo(child, child.id, child.revs));
		}
		return new DirectoryInfo(did, shareTop ? SHARED : dir.parent, dir.name, dir.version, Size(f.disk, dir), dir.validTime,
				subDirs, files);
	}

	/** The folder "*": what colleagues share with the user, each under the share's own id. */
	private DirectoryInfo SharedWithMe(Seed.User user, String root) throws Refused
	{
		DiskOf(user, root);
		List<SubDirInfo> subDirs = new ArrayList<SubDirInfo>();
		List<ND.File> files = new ArrayList<ND.File>();
		long size = 0;
		long time = 0;
		for (Share s : SharesTo(user))
		{
			Node n = s.disk.nodes.get(s.objId);
			if (n.isDir)
			{
				SubDirInfo info = SubDir(s.disk, n, s.newId);
				info.editor = s.from;
				info.validTime = s.time;
				info.path = "/" + n.name;
				subDirs.add(info);
				size += info.size;
			}
			else
			{
				ND.File info = FileInfo(n, s.newId, Pinned(n, s.revision));
				info.validTime = s.time;
				files.add(info);
				size += info.size;
			}
			time = Math.max(time, s.time);
		}
		return new DirectoryInfo(SHARED, "", SHARED, subDirs.size() + files.size(), size, time, subDirs, files);
	}

	public synchronized QueryUsageResponse Usage(Seed.User user, String root) throws Refused
	{
		return new QueryUsageResponse(QUOTA, Used(DiskOf(user, root)), WARNING_RATE);
	}

	// ---- changes

	public synchronized void AddDir(Seed.User user, AddDirRequest r) throws Refused
	{
		String name = CheckName(r.name);
		Disk disk = DiskOf(user, r.root);
		Node parent = Folder(disk, r.parent);
		if (r.did == null || r.did.isEmpty() || disk.nodes.containsKey(r.did))
			throw new Refused("文件夹编号无效");
		NoFolderNamed(disk, parent.id, name, null);
		disk.nodes.put(r.did, new Node(r.did, true, parent.id, name, user.account, Now()));
		Touch(disk, parent.id);
	}

	public synchronized void AddFile(Seed.User user, AddFileRequest r) throws Refused
	{
		Disk disk = DiskOf(user, r.root);
		Node parent = Folder(disk, r.parent);
		if (r.revision == null)
			throw new Refused("缺少文件内容");
		Rev rev = Content(r.revision.hash, r.revision.name, r.revision.size, user.account);
		if (r.fid == null || r.fid.isEmpty() || disk.nodes.containsKey(r.fid))
			throw new Refused("文件编号无效");
		Room(disk, rev.size);
		Node file = new Node(r.fid, false, parent.id, null, user.account, Now());
		file.revs.add(rev);
		disk.nodes.put(r.fid, file);
		Touch(disk, parent.id);
	}

	public synchronized void AddRevision(Seed.User user, AddRevisionRequest r) throws Refused
	{
		Found f = Own(user, r.root, r.fid, false);
		if (r.revision == null)
			throw new Refused("缺少文件内容");
		Rev rev = Content(r.revision.hash, r.revision.name, r.revision.size, user.account);
		Room(f.disk, rev.size);
		rev.vid = f.node.Last().vid + 1;
		f.node.revs.add(rev);
		f.node.version++;
		f.node.validTime = rev.editTime;
		Touch(f.disk, f.node.parent);
	}

	public synchronized void SaveFileToDisk(Seed.User user, SaveFileToDiskRequest r) throws Refused
	{
		if (r.md5 == null)
			throw new Refused("缺少文件内容");
		byte[] md5 = new byte[r.md5.remaining()];
		r.md5.duplicate().get(md5);
		String name = r.fileName == null ? "" : r.fileName;
		if (r.fileExt != null && !r.fileExt.isEmpty() && !name.endsWith("." + r.fileExt))
			name += "." + r.fileExt;
		Disk disk = DiskOf(user, user.account);
		Rev rev = Content(HexFormat.of().formatHex(md5), name, r.fileLength, user.account);
		Room(disk, rev.size);
		rev.name = FreeName(disk, ROOT, rev.name, false);
		Node file = new Node(UUID.randomUUID().toString(), false, ROOT, null, user.account, Now());
		file.revs.add(rev);
		disk.nodes.put(file.id, file);
		Touch(disk, ROOT);
	}

	public synchronized void Rename(Seed.User user, String root, String id, String newName, boolean isDir) throws Refused
	{
		String name = CheckName(newName);
		Found f = Own(user, root, id, isDir);
		if (f.node.parent.isEmpty())
			throw new Refused("不能重命名该文件夹");
		if (isDir)
		{
			NoFolderNamed(f.disk, f.node.parent, name, f.node.id);
			f.node.name = name;
		}
		else
		{
			f.node.Last().name = name;
		}
		f.node.version++;
		f.node.validTime = Now();
		Touch(f.disk, f.node.parent);
	}

	/** Moves within a disk; moving out of the recycle bin restores. */
	public synchronized void Move(Seed.User user, String root, String id, String dest, boolean isDir) throws Refused
	{
		Found f = Own(user, root, id, isDir);
		if (f.node.parent.isEmpty())
			throw new Refused("不能移动该文件夹");
		Node to = Folder(f.disk, dest);
		if (isDir && IsUnder(f.disk, to, f.node.id))
			throw new Refused("不能移动到自身或其子文件夹中");
		if (to.id.equals(f.node.parent))
			return;
		if (isDir)
			NoFolderNamed(f.disk, to.id, f.node.name, f.node.id);
		String from = f.node.parent;
		f.node.parent = to.id;
		Touch(f.disk, from);
		Touch(f.disk, to.id);
	}

	/**
	 * Deletes: an item is first put in the recycle bin, and deleted for good from there; an item
	 * in "*" (shared with the user) is taken out of the user's shares.
	 */
	public synchronized void Delete(Seed.User user, String root, String id, boolean isDir) throws Refused
	{
		Found f = Find(user, root, id);
		if (f.via != null)
		{
			if (!f.via.newId.equals(id))
				throw new Refused("共享给您的文件不能修改");
			m_Shares.remove(f.via);
			return;
		}
		if (f.node.isDir != isDir)
			throw new Refused(isDir ? "不是文件夹" : "不是文件");
		if (f.node.parent.isEmpty())
			throw new Refused("不能删除该文件夹");
		String from = f.node.parent;
		if (InRecycle(f.disk, f.node))
			Remove(f.disk, f.node);
		else
			f.node.parent = RECYCLE;
		Touch(f.disk, from);
		Touch(f.disk, RECYCLE);
	}

	private void Remove(Disk disk, Node node)
	{
		for (Node child : Children(disk, node.id))
			Remove(disk, child);
		disk.nodes.remove(node.id);
		m_Shares.removeIf(s -> s.disk == disk && s.objId.equals(node.id));
		m_Links.removeIf(l -> l.disk == disk && l.objId.equals(node.id));
	}

	/** Copies one revision of a file (the newest when the index names none) into a folder. */
	public synchronized void CopyFile(Seed.User user, CopyFileRequest r) throws Refused
	{
		// Every caller passes the destination folder third and the destination disk fourth (the
		// order CopyDirRequest's field names give: dest, destRoot), whatever CopyFileRequest's
		// field names say.
		String destDir = r.destRoot;
		String destRoot = r.dest;
		Found f = Find(user, r.root, r.fid);
		if (f.node.isDir)
			throw new Refused("不是文件");
		Disk to = DiskOf(user, destRoot);
		Node dir = Folder(to, destDir);
		Rev source = Pinned(f.node, f.via != null && f.via.newId.equals(r.fid) ? f.via.revision : r.index).get(0);
		Room(to, source.size);
		Node copy = new Node(UUID.randomUUID().toString(), false, dir.id, null, user.account, Now());
		copy.revs.add(new Rev(1, FreeName(to, dir.id, source.name, false), source.hash, source.size, user.account, Now()));
		to.nodes.put(copy.id, copy);
		Touch(to, dir.id);
	}

	public synchronized void CopyDir(Seed.User user, CopyDirRequest r) throws Refused
	{
		Found f = Find(user, r.root, r.did);
		if (!f.node.isDir || f.node.parent.isEmpty())
			throw new Refused("不能复制该文件夹");
		Disk to = DiskOf(user, r.destRoot);
		Node dir = Folder(to, r.dest);
		if (to == f.disk && IsUnder(to, dir, f.node.id))
			throw new Refused("不能复制到自身或其子文件夹中");
		Room(to, Size(f.disk, f.node));
		Node top = CopyTree(f.disk, f.node, to, dir.id, user.account);
		top.name = FreeName(to, dir.id, top.name, true);
		Touch(to, dir.id);
	}

	private Node CopyTree(Disk from, Node node, Disk to, String parent, String editor)
	{
		List<Node> children = Children(from, node.id);
		Node copy = new Node(UUID.randomUUID().toString(), node.isDir, parent, node.name, editor, Now());
		if (!node.isDir)
		{
			Rev last = node.Last();
			copy.revs.add(new Rev(1, last.name, last.hash, last.size, editor, Now()));
		}
		for (Node child : children)
			CopyTree(from, child, to, copy.id, editor);
		to.nodes.put(copy.id, copy);
		return copy;
	}

	// ---- shares

	public synchronized void Share(Seed.User user, ShareRequest r) throws Refused
	{
		Found f = Own(user, r.root, r.objId, r.isDir);
		if (f.node.parent.isEmpty() || InRecycle(f.disk, f.node))
			throw new Refused("不能共享该文件夹");
		if (r.receivers == null || r.receivers.isEmpty())
			throw new Refused("没有选择共享对象");
		List<Seed.User> receivers = new ArrayList<Seed.User>();
		for (ShareTo to : r.receivers)
		{
			Seed.User u = to.account == null ? null : seed.FindUser(to.account);
			if (u == null)
				throw new Refused("没有这个用户: " + to.account);
			if (u.contactId != user.contactId)
				receivers.add(u);
		}
		for (Seed.User u : receivers)
		{
			Share s = null;
			for (Share old : m_Shares)
				if (old.disk == f.disk && old.objId.equals(f.node.id) && old.to.equalsIgnoreCase(u.account))
					s = old;
			if (s == null)
			{
				s = new Share();
				s.newId = UUID.randomUUID().toString();
				s.disk = f.disk;
				s.objId = f.node.id;
				s.isDir = f.node.isDir;
				s.from = user.account;
				s.to = u.account;
				s.toName = u.name;
				m_Shares.add(s);
			}
			s.revision = r.revision;
			s.time = Now();
		}
	}

	public synchronized QueryShareResponse QueryShare(Seed.User user, String root) throws Refused
	{
		Disk disk = DiskOf(user, root);
		List<ShareItem> items = new ArrayList<ShareItem>();
		for (Share s : m_Shares)
		{
			Node n = s.disk.nodes.get(s.objId);
			if (s.disk == disk && n != null)
				items.add(new ShareItem(s.objId, s.isDir, s.to, s.toName, s.newId, Path(disk, n), s.time,
						n.isDir ? Size(disk, n) : Pinned(n, s.revision).get(0).size));
		}
		return new QueryShareResponse(items);
	}

	public synchronized void StopShare(Seed.User user, String root, String newId) throws Refused
	{
		Disk disk = DiskOf(user, root);
		if (!m_Shares.removeIf(s -> s.disk == disk && s.newId.equals(newId)))
			throw new Refused("共享不存在");
	}

	public synchronized void ShareLink(Seed.User user, ShareLinkRequest r) throws Refused
	{
		Found f = Own(user, r.root, r.objId, r.isDir);
		if (f.node.parent.isEmpty() || InRecycle(f.disk, f.node))
			throw new Refused("不能分享该文件夹");
		if (r.expired < 0 || r.expired > 36500)
			throw new Refused("有效天数无效");
		m_Links.removeIf(l -> l.disk == f.disk && l.objId.equals(f.node.id));
		Link link = new Link();
		link.shareId = UUID.randomUUID().toString().replace("-", "");
		link.disk = f.disk;
		link.objId = f.node.id;
		link.isDir = f.node.isDir;
		link.revision = r.revision;
		link.time = Now();
		link.validTime = r.expired == 0 ? 0 : link.time + r.expired * 24 * 3600;
		link.password = r.needPass ? Password() : "";
		link.url = linkBase + link.shareId;
		m_Links.add(link);
	}

	private String Password()
	{
		String letters = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 4; i++)
			b.append(letters.charAt(m_Random.nextInt(letters.length())));
		return b.toString();
	}

	public synchronized QueryShareLinkResponse QueryShareLink(Seed.User user, String root) throws Refused
	{
		Disk disk = DiskOf(user, root);
		long now = Now();
		m_Links.removeIf(l -> l.validTime != 0 && l.validTime < now);
		List<ShareLinkItem> items = new ArrayList<ShareLinkItem>();
		for (Link l : m_Links)
		{
			Node n = disk.nodes.get(l.objId);
			if (l.disk == disk && n != null && !InRecycle(disk, n))
				items.add(new ShareLinkItem(l.objId, l.isDir, Path(disk, n), l.time,
						n.isDir ? Size(disk, n) : Pinned(n, l.revision).get(0).size, l.validTime, l.password, l.url, l.shareId));
		}
		return new QueryShareLinkResponse(items);
	}

	public synchronized void StopShareLink(Seed.User user, String root, String shareId) throws Refused
	{
		Disk disk = DiskOf(user, root);
		if (!m_Links.removeIf(l -> l.disk == disk && l.shareId.equals(shareId)))
			throw new Refused("分享链接不存在");
	}
}
